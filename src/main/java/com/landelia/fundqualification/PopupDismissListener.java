/*
 * When a filter popup closes, resets the filter arrow to the icon named by a theme attribute.
 */
package com.landelia.fundqualification;

import android.util.TypedValue;
import android.widget.PopupWindow;

final class PopupDismissListener implements PopupWindow.OnDismissListener {

    private PaperPracticeActivity activity;

    /**
     * Constructor
     * @param activity activity
     */
    PopupDismissListener(PaperPracticeActivity activity) {
        this.activity = activity;
    }


    @Override
    public final void onDismiss() {
        TypedValue typedValue = new TypedValue();
        // The attribute is resolved through the current theme, so the drawable id follows
        // whichever theme the activity uses.
        activity.getTheme().resolveAttribute(R.attr.iconMoreGrayTriangle, typedValue, true);
        activity.setFilterArrowIcon(typedValue.resourceId);
    }
}
