package com.landelia.fundqualification;

import java.util.TimerTask;

/**
 * Resend button countdown timer task.
 */
final class ResendCountdownTask extends TimerTask {

    /**
     * Runs on the Timer's thread and only posts a message, since views must be changed on the
     * handler's thread.
     */
    private RegisterSmsVerifyActivity activity;


    /**
     * Constructor.
     * @param activity activity
     */
    ResendCountdownTask(RegisterSmsVerifyActivity activity) {
        this.activity = activity;
    }


    @Override
    public final void run() {
        activity.countdownHandler.sendEmptyMessage(0);
    }
}
