/*
 * Handles countdown ticks from CourseTimerTask on the looper of the thread that created it,
 * reading and writing the fragment's fields directly. While remainingSeconds is zero or more it
 * redraws the digits and then decrements; once the value goes negative it cancels the task,
 * rebuilds the header through refreshView, and reloads the title of the current page if it is a
 * lesson list.
 */
package com.landelia.fundqualification.lesson;

import android.os.Handler;
import android.os.Message;

final class CourseTimerHandler extends Handler {

    private TogetherLessonFragment fragment;

    CourseTimerHandler(TogetherLessonFragment f) {
        super();
        fragment = f;
    }
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
            case 0:
                if (fragment.remainingSeconds >= 0) {
                    fragment.updateCountdown();
                    fragment.remainingSeconds --;
                } else {
                    fragment.timerTask.cancel();
                    fragment.refreshView();

                    if (fragment.pagerAdapter.getItem(fragment.viewPager.getCurrentItem()) instanceof LessonListFragment2) {
                        ((LessonListFragment2) fragment.pagerAdapter.getItem(fragment.viewPager.getCurrentItem())).loadTitleFromManifest();
                    }
                }
                break;
            default:
                break;
        }

    }
}
