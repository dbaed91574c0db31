/*
 * Inflates the same fragment_video_info layout as VideoInfoFragment and keeps the root in view.
 * Like VideoInfoFragment, it extends Fragment rather than BaseFragment.
 */
package com.landelia.fundqualification.lesson;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.landelia.fundqualification.R;

public final class VideoInfoSimpleFragment extends Fragment {

    private View view;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_video_info, container, false);
        return view;
    }

}
