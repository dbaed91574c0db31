/*
 * Calls the home activity's onDialogConfirmed for any dialog button press, whichever button was
 * pressed.
 */
package com.landelia.fundqualification;

import android.content.DialogInterface;

final class HomeDialogClickListener implements DialogInterface.OnClickListener {

    private HomeActivity activity;

    HomeDialogClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.onDialogConfirmed();
    }
}
