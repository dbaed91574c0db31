/*
 * Passes the stored item index, with the activity, to the static onDialogAction for any button of
 * the dialog.
 */
package com.landelia.fundqualification;

import android.content.DialogInterface;

final class MissionDetailsDeleteListener implements DialogInterface.OnClickListener {

    private MissionDetailsActivity activity;
    private int index;

    MissionDetailsDeleteListener(MissionDetailsActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MissionDetailsActivity.onDialogAction(activity, index);
    }
}
