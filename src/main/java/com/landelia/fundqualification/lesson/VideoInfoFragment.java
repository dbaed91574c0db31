/*
 * Inflates fragment_video_info and keeps the root in view, and onStart adds nothing beyond the
 * superclass. It extends Fragment rather than BaseFragment, so it sends no requests.
 */
package com.landelia.fundqualification.lesson;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.landelia.fundqualification.R;

public final class VideoInfoFragment extends Fragment {

    private View view;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_video_info, container, false);
        return view;
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

}
