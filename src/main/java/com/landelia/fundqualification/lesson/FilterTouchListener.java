/*
 * Touch handler on the filter popup's content view: a touch that reaches it dismisses the popup
 * and returns true to consume the event, so tapping outside the list closes the filter.
 */
package com.landelia.fundqualification.lesson;

import android.view.MotionEvent;
import android.view.View;

final class FilterTouchListener implements View.OnTouchListener {
    private CourseListFragment fragment;

    /* package */ FilterTouchListener(CourseListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (null != fragment.filterPopup) {
            fragment.filterPopup.dismiss();
        }
        return true;
    }
}
