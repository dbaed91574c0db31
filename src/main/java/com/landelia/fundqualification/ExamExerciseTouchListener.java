/*
 * Returns true for every touch, consuming it so the view's own touch handling never runs; the
 * activity argument is unused.
 */
package com.landelia.fundqualification;

import android.view.MotionEvent;
import android.view.View;

/**
 * 拦截所有触摸事件
 */
final class ExamExerciseTouchListener implements View.OnTouchListener {

    ExamExerciseTouchListener(ExamExerciseActivity activity) {}

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
