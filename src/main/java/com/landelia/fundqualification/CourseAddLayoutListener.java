package com.landelia.fundqualification;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

/**
 * 根据工具栏和底栏高度调整内容区域边距
 */
final class CourseAddLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private CourseAddActivity activity;

    CourseAddLayoutListener(CourseAddActivity activity) {
        this.activity = activity;
    }

    /**
     * Runs on the first global layout pass and computes the margins from the measured heights;
     * it removes itself, since setting the params starts another layout pass.
     */
    @Override
    public final void onGlobalLayout() {
        activity.surveyButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        int bottomBarHeight = activity.surveyButton.getMeasuredHeight();
        int toolbarHeight = activity.getSupportActionBar().getHeight();
        ViewGroup.MarginLayoutParams lp1 =
                new ViewGroup.MarginLayoutParams(activity.recyclerView.getLayoutParams());
        // The content sits below the toolbar and above the bottom bar. For example, a 56 px
        // toolbar and 48 px bar give top 56 and bottom 48.
        lp1.setMargins(0, toolbarHeight, 0, bottomBarHeight);
        // The margin params are wrapped as RelativeLayout params because the content view's parent
        // is given that type here.
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(lp1);
        activity.recyclerView.setLayoutParams(lp2);
    }
}
