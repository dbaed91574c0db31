/*
 * When the popup closes, sets the window alpha back to 1.0 and resolves the iconHomeAddMoreOpen
 * theme attribute to a drawable id for the activity's arrow.
 */
package com.landelia.fundqualification;

import android.util.TypedValue;
import android.widget.PopupWindow;

/**
 * 弹出菜单关闭时恢复窗口透明度和箭头图标
 */
final class CourseConfirmDismissListener implements PopupWindow.OnDismissListener {
    private CourseConfirmActivity activity;

    CourseConfirmDismissListener(CourseConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss() {
        activity.setWindowAlpha(1.0f);

        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.iconHomeAddMoreOpen, value, true);
        activity.setArrowDrawable(value.resourceId);
    }
}
