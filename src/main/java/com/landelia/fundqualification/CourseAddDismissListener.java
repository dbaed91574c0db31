/*
 * When the filter popup closes, resolves the iconHomeAddMoreOpen theme attribute, following
 * references, to a drawable resource id and passes it to setFilterDrawable.
 */
package com.landelia.fundqualification;

import android.util.TypedValue;
import android.widget.PopupWindow;

/**
 * 弹出菜单关闭时恢复箭头图标
 */
final class CourseAddDismissListener implements PopupWindow.OnDismissListener {
    private CourseAddActivity activity;

    CourseAddDismissListener(CourseAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss() {
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.iconHomeAddMoreOpen, value, true);
        activity.setFilterDrawable(value.resourceId);
    }
}
