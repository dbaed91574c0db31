/*
 * Checks through the activity's handler, once a second, whether pending submissions remain in the
 * database. When none are left, it hides the syncing text and stops rescheduling itself.
 */
package com.landelia.fundqualification;

import android.view.View;

import com.landelia.fundqualification.storage.MissionDatabase;

final class SyncStatusPoller implements Runnable {

    private MakeDiamondActivity activity;

    SyncStatusPoller(MakeDiamondActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        int count = MissionDatabase.getInstance().countRows("TABLE_PENDING_SUBMIT");
        if (count > 0) {
            activity.handler.postDelayed(this, 1000);
        }
        else {
            activity.findViewById(R.id.syncing_text).setVisibility(View.GONE);
        }
    }
}
