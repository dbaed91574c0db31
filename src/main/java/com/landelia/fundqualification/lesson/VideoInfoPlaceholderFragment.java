/*
 * Inflates the same video info layout as VideoInfoFragment2 but attaches no adapter, so the page
 * shows the layout exactly as the resource defines it; onStart adds nothing beyond the superclass
 * call.
 */
package com.landelia.fundqualification.lesson;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.landelia.fundqualification.R;

public final class VideoInfoPlaceholderFragment extends Fragment {

    private View rootView;

    public VideoInfoPlaceholderFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_video_info, container, false);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

    }
}
