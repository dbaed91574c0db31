/*
 * Shows a full-screen font-adjustment tutorial overlay that closes on the first tap anywhere on
 * it, because the click listener sits on the root view.
 */
package com.landelia.fundqualification.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.landelia.fundqualification.R;

/**
 * Tutorial DialogFragment
 */
public final class AdjustFontTutorialDialog extends DialogFragment implements View.OnClickListener {

    public AdjustFontTutorialDialog() {
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent);
    }

    @Override
    public void onClick(final View v) {
        // The state-loss variant avoids an exception when the tap arrives after the activity saved
        // its state.
        dismissAllowingStateLoss();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_adjust_font_tutorial, container);

        view.setOnClickListener(this);

        return view;
    }
}
