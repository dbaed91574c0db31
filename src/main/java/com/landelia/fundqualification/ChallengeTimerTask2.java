package com.landelia.fundqualification;

import java.util.TimerTask;

/**
 * Timer Task posting the countdown ticks.
 */
final class ChallengeTimerTask2 extends TimerTask
{
    /**
     * run() is called on the Timer's thread. Sending 102 through the handler moves each tick onto
     * the handler's thread.
     */
    private ChallengeActivity activity;

    ChallengeTimerTask2(ChallengeActivity activity)
    {
        this.activity = activity;
    }

    /**
     * Run method.
     */
    @Override
    public final void run()
    {
        // Timer tick message.
        this.activity.handler.sendEmptyMessage(102);
    }
}
