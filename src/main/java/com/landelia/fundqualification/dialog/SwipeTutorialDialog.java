/*
 * Shows a frameless, translucent full-screen tutorial overlay that closes when its root view is
 * tapped.
 */
package com.landelia.fundqualification.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.landelia.fundqualification.R;

public final class SwipeTutorialDialog extends DialogFragment implements View.OnClickListener {

    public SwipeTutorialDialog() {
        super();
        this.setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_swipe_tutorial, container);
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public final void onClick(View v) {
        // Allowing state loss lets a tap dismiss it even after the activity has saved its state,
        // where a plain dismiss would throw.
        this.dismissAllowingStateLoss();
    }
}
