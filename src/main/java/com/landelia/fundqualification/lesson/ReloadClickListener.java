/*
 * Serves the reload button in the failure view: a click asks the owning fragment to fetch the
 * mission list again with the loading indicator shown.
 */
package com.landelia.fundqualification.lesson;

import android.view.View;

final class ReloadClickListener implements View.OnClickListener {

    private MissionListFragment owner;

    ReloadClickListener(MissionListFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public final void onClick(View v) {
        owner.loadMissions(true);
    }
}
