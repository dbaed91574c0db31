/*
 * Shows a full-screen mission map tutorial overlay that can only be closed by tapping it: the root
 * view handles the tap, and setCancelable(false) blocks the back button and outside touches.
 */
package com.landelia.fundqualification.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.landelia.fundqualification.R;

/**
 * MissionMap tutorial dialog
 */
public final class MissionMapTutorialDialog extends DialogFragment implements View.OnClickListener {
    private int step = 1;

    public MissionMapTutorialDialog() {
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent);
    }

    @Override
    public void onClick(final View v) {
        // Either branch dismisses, so any tap closes the overlay whatever step holds.
        switch (step) {
            case 1:
                dismissAllowingStateLoss();
                break;
            default:
                dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_mission_map_tutorial1, container);

        view.setOnClickListener(this);

        setCancelable(false);

        return view;
    }
}
