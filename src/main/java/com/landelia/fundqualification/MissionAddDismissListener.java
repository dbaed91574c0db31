/*
 * When a filter popup is dismissed, resolves the theme's iconHomeAddMoreOpen drawable and passes
 * its resource id to the activity's updateFilterIcon.
 */
package com.landelia.fundqualification;

import android.util.TypedValue;
import android.widget.PopupWindow;

final class MissionAddDismissListener implements PopupWindow.OnDismissListener {

    private MissionAddActivity activity;

    MissionAddDismissListener(MissionAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        TypedValue typedValue = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.iconHomeAddMoreOpen, typedValue, true);
        activity.updateFilterIcon(typedValue.resourceId);
    }
}
