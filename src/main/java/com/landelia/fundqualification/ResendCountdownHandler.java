/*
 * Drives the resend button's countdown from messages on the UI thread. Message 0 comes from
 * ResendCountdownTask on each timer tick and shows the seconds left or, at zero, re-enables resend
 * and stops the timer. Message 1 shows a toast saying the code was sent to the phone number.
 */
package com.landelia.fundqualification;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.widget.Toast;

import java.lang.ref.WeakReference;

/**
 * Resend button countdown handler.
 */
final class ResendCountdownHandler extends Handler {

    /**
     * A weak reference, so queued messages do not keep a closed activity alive.
     */
    private WeakReference activityRef;


    /**
     * Constructor.
     * @param activity activity
     */
    public ResendCountdownHandler(RegisterSmsVerifyActivity activity) {
        activityRef = new WeakReference<RegisterSmsVerifyActivity>(activity);
    }


    @Override
    public final void handleMessage(Message msg) {

        RegisterSmsVerifyActivity activity = (RegisterSmsVerifyActivity) activityRef.get();
        // A collected or finishing activity gets no UI updates.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        TypedValue typedValue;

        switch (msg.what) {

            case 0:
                typedValue = new TypedValue();
                // With countdown at 3, ticks show 3, 2 and 1. The fourth tick sees 0, enables the
                // button and cancels the timer.
                if (activity.countdown <= 0) {

                    // Enable resend, update button text
                    activity.resendButton.setEnabled(true);
                    activity.getTheme().resolveAttribute(R.attr.textTitleMine, typedValue, true);
                    activity.resendButton.setTextColor(ContextCompat.getColor(activity, typedValue.resourceId));
                    activity.resendButton.setText(R.string.resend);
                    // The timer is nulled after cancelling, so no later tick sends another
                    // message.
                    activity.timer.cancel();
                    activity.timer = null;

                } else {

                    // Update countdown
                    activity.getTheme().resolveAttribute(R.attr.textColorFeedBackHint, typedValue, true);
                    activity.resendButton.setTextColor(ContextCompat.getColor(activity, typedValue.resourceId));
                    String resendText = activity.getString(R.string.resend_with_time,
                            String.valueOf(activity.countdown));
                    activity.resendButton.setText(resendText);
                    activity.resendButton.invalidate();
                }
                // Runs in both branches, so countdown drops below zero after the final tick. Only
                // the <= 0 test reads it here.
                activity.countdown--;
                break;


            case 1:

                // Display message that code has been sent
                Toast.makeText((Context) activityRef.get(),
                        activity.getString(R.string.code_sent_to, activity.phone),
                        Toast.LENGTH_SHORT).show();
                break;

            default:
                break;
        }
    }
}
