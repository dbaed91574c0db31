/*
 * Runs on the Timer thread and only posts message 0 to the activity's handler, which does the UI
 * updates.
 */
package com.landelia.fundqualification;

import java.util.TimerTask;

final class MissionMapTimerTask extends TimerTask {
    private MissionMapActivity activity;

    MissionMapTimerTask(MissionMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.progressListener.sendEmptyMessage(0);
    }
}
