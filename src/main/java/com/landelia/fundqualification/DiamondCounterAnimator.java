/*
 * Counts the diamond display up by stepSize every 5 ms through the activity's handler until it
 * reaches targetCount. A step that overshoots is shown briefly, then clamped to the exact target
 * on the next run, which also ends the loop.
 */
package com.landelia.fundqualification;

final class DiamondCounterAnimator implements Runnable {

    private MakeDiamondActivity activity;

    DiamondCounterAnimator(MakeDiamondActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.startCount < activity.targetCount) {
            activity.startCount += activity.stepSize;
            activity.diamondCountView.setText(String.valueOf(activity.startCount));

            activity.handler.postDelayed(this, 5);
        }
        else {
            activity.startCount = activity.targetCount;
            activity.diamondCountView.setText(String.valueOf(activity.targetCount));
        }
    }
}
