/*
 * Maps message what 0 to starting a recorded video and what 1 to a live one in the given fragment;
 * other values do nothing after the base handling.
 */
package com.landelia.fundqualification.lesson;

import android.os.Handler;
import android.os.Message;

final class LessonHandler extends Handler {
    private LessonListFragment2 fragment;

    LessonHandler(LessonListFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what) {
            case 0:
                this.fragment.startVideo(false);
                break;
            case 1:
                this.fragment.startVideo(true);
        }

    }
}
