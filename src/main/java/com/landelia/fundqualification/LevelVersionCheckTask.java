/*
 * Runs on a timer thread and compares the server clock's day start with the activity's stored
 * value. When the value changes, the task stores it and reloads the level pages. That reload is
 * posted to the UI thread because views cannot be touched from a timer thread.
 */
package com.landelia.fundqualification;

import java.util.TimerTask;

import com.landelia.fundqualification.util.ServerClock;

final class LevelVersionCheckTask extends TimerTask {

    private LevelListActivity activity;

    LevelVersionCheckTask(LevelListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        long startTime = ServerClock.getInstance().getDayStart();
        if (activity.serverTime != startTime) {
            activity.serverTime = startTime;
            activity.runOnUiThread(new Runnable() {
                public void run() {
            activity.preloadPages();
            activity.restoreCurrentPage();
                }
            });
        }
    }
}
