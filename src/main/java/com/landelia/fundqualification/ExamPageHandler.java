/*
 * On message 0, moves the exam pager to page arg1, but only while it still sits on the page just
 * before it. A stale message therefore does nothing once the user has moved on. The weak reference
 * does not keep the activity alive, and a collected activity only causes a logged exception.
 */
package com.landelia.fundqualification;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class ExamPageHandler extends Handler {

    private WeakReference activityRef;

    public ExamPageHandler(ExamExerciseActivity activity) {
        activityRef =  new WeakReference(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                try {
                    if (((ExamExerciseActivity) activityRef.get()).pager.getCurrentItem() == msg.arg1 - 1) {
                        ((ExamExerciseActivity) activityRef.get()).pager.setCurrentItem(msg.arg1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
