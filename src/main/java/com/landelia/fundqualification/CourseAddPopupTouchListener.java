/*
 * Closes the held popup on any touch of the view it is set on and returns true, consuming every
 * event. The activity argument is not kept.
 */
package com.landelia.fundqualification;

import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 弹出菜单触摸监听
 */
final class CourseAddPopupTouchListener implements View.OnTouchListener {
    private PopupWindow popupWindow;

    CourseAddPopupTouchListener(CourseAddActivity ctx, PopupWindow popup) {
        popupWindow = popup;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        return true;
    }
}
