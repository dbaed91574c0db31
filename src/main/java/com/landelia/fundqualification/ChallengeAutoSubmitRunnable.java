/*
 * When run, passes the challenge activity's current correct count to updateProgress with the flag
 * set to true.
 */
package com.landelia.fundqualification;

final class ChallengeAutoSubmitRunnable implements Runnable {
    private ChallengeActivity activity;

    ChallengeAutoSubmitRunnable(ChallengeActivity challengeActivity) {
        this.activity = challengeActivity;
    }

    @Override
    public final void run() {
        this.activity.updateProgress(this.activity.correctCount, true);
    }
}
