/*
 * Forwards each Timer tick as message 0 to the fragment's handler, moving countdown work off the
 * Timer thread.
 */
package com.landelia.fundqualification.lesson;

import java.util.TimerTask;

final class CourseTimerTask extends TimerTask {

    private TogetherLessonFragment fragment;

    CourseTimerTask(TogetherLessonFragment f) {
        fragment = f;
    }

    @Override
    public void run() {
        fragment.courseHandler.sendEmptyMessage(0);
    }
}
