/*
 * Finishes the feedback activity whenever this task runs.
 */
package com.landelia.fundqualification;

final class FeedBackFinishRunnable implements Runnable {

    private FeedBackActivity activity;

    FeedBackFinishRunnable(FeedBackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finish();
    }
}
