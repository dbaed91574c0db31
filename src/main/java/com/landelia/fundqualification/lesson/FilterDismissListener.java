/*
 * Runs whenever CourseListFragment's filter popup closes, whether by selection, outside touch or a
 * second tap, and puts the open icon back on the filter view.
 */
package com.landelia.fundqualification.lesson;

import android.widget.PopupWindow;

@SuppressWarnings("deprecation")
final class FilterDismissListener implements PopupWindow.OnDismissListener {
    private CourseListFragment fragment;

    /* package */ FilterDismissListener(CourseListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onDismiss() {
        fragment.filterView.setCompoundDrawablesWithIntrinsicBounds(0, 0, fragment.iconOpenAttr
                .resourceId, 0);
    }
}
