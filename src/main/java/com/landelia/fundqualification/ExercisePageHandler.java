/*
 * On message 1, advances the exercise pager to page arg1 only if it is on page arg1 minus 1. For
 * example, arg1 of 3 moves page 2 to page 3, and does nothing if the user is elsewhere. The
 * activity is weakly held, so a collected one only logs an exception.
 */
package com.landelia.fundqualification;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class ExercisePageHandler extends Handler {

    private WeakReference activityRef;

    public ExercisePageHandler(ExerciseActivity activity) {
        activityRef =  new WeakReference(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                try {
                    if (((ExerciseActivity) activityRef.get()).pager.getCurrentItem() == msg.arg1 - 1) {
                        ((ExerciseActivity) activityRef.get()).pager.setCurrentItem(msg.arg1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
