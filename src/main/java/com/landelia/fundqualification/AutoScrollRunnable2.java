/*
 * Moves the ad pager on by one page and reposts itself every 3000 ms on the activity's handler;
 * once the activity has been collected, run does nothing and the loop stops.
 */
package com.landelia.fundqualification;

import java.lang.ref.WeakReference;

final class AutoScrollRunnable2 implements Runnable {
    private WeakReference activityRef;

    public AutoScrollRunnable2(MissionTypeActivity activity, MissionTypeActivity activity2) {
        activityRef = new WeakReference(activity2);
    }

    @Override
    public final void run() {
        MissionTypeActivity activity = (MissionTypeActivity) activityRef.get();
        if (activity != null) {
            int position = activity.adsPager.getCurrentItem();
            activity.adsPager.setCurrentItem(position + 1);
            activity.handler.postDelayed(this, 3000);
        }
    }
}
