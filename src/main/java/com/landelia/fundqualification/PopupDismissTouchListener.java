/*
 * Dismisses the held popup on any touch of the view it is attached to and always consumes the
 * event. A null popup is skipped.
 */
package com.landelia.fundqualification;

import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

final class PopupDismissTouchListener implements View.OnTouchListener {

    private PopupWindow popupWindow;

    PopupDismissTouchListener(MissionAddActivity activity, PopupWindow popupWindow) {
        this.popupWindow = popupWindow;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (popupWindow != null)
            popupWindow.dismiss();
        return true;
    }
}
