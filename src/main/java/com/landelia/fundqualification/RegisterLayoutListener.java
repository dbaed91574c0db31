/*
 * On every layout pass, such as the keyboard appearing, scrolls the registration form to its
 * bottom and keeps focus on the field that had it.
 */
package com.landelia.fundqualification;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

/**
 * Global layout listener for registration.
 */
final class RegisterLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private RegisterCompleteActivity activity;


    /**
     * Constructor.
     * @param activity activity.
     */
    RegisterLayoutListener(RegisterCompleteActivity activity) {
        this.activity = activity;
    }


    @Override
    public final void onGlobalLayout() {

        // Scroll to bottom
        View focusedView = activity.getCurrentFocus();
        ScrollView scrollView = (ScrollView) activity.findViewById(R.id.layout_scroll);
        scrollView.fullScroll(ScrollView.FOCUS_DOWN);

        if (focusedView != null) {
            focusedView.requestFocus();
        }
    }
}
