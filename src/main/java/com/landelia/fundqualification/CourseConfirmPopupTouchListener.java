/*
 * Dismisses the held popup on any touch of its view and consumes every event by returning true.
 * The CourseConfirmActivity argument is ignored, and a null popup makes the touch a no-op.
 */
package com.landelia.fundqualification;

import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 弹出菜单触摸监听
 */
final class CourseConfirmPopupTouchListener implements View.OnTouchListener {
    private PopupWindow popupWindow;

    CourseConfirmPopupTouchListener(CourseConfirmActivity ctx, PopupWindow popup) {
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
