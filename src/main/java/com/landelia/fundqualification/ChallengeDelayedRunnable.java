/*
 * Holds assignment parameters and, when run, sends them through the challenge activity's
 * sendRequest with request code 11.
 */
package com.landelia.fundqualification;

import org.json.JSONObject;

final class ChallengeDelayedRunnable implements Runnable {
    private ChallengeActivity activity;
    private JSONObject json;

    ChallengeDelayedRunnable(ChallengeActivity challengeActivity, JSONObject assignmentParameter) {
        this.activity = challengeActivity;
        this.json = assignmentParameter;
    }

    @Override
    public final void run() {
        this.activity.sendRequest(this.json, 11);
    }
}
