package com.landelia.fundqualification;

import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Touch to dismiss listener for a popup.
 */
final class PopupTouchDismissListener implements View.OnTouchListener {

    /**
     * Only the popup is kept; the activity argument is not stored.
     */
    private PopupWindow popupWindow;


    /**
     * Constructor.
     * @param activity activity
     * @param popupWindow popup window to dismiss
     */
    PopupTouchDismissListener(PaperPracticeActivity activity, PopupWindow popupWindow) {
        this.popupWindow = popupWindow;
    }


    /**
     * Dismiss popup when the view is touched.
     * @param view touched view
     * @param motionEvent event
     * @return always true
     */
    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // A null popup is tolerated, and the touch is still consumed.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        // Returning true consumes the touch, so it never reaches views beneath this one.
        return true;
    }
}
