package com.landelia.fundqualification;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

/**
 * Sets margins so the mission list sits between the action bar and the survey button. This runs
 * once, after the first layout pass: new layout params lay the screen out again, so running on every
 * pass would never stop.
 */
final class MissionAddLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private MissionAddActivity activity;

    MissionAddLayoutListener(MissionAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        // Heights are only known after layout. For example, a 56 px bar and a 48 px button give a
        // top margin of 56 and a bottom margin of 48.
        int bottomSpace = activity.surveyButton.getMeasuredHeight();
        int topSpace = activity.getSupportActionBar().getHeight();

        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(activity.missionList.getLayoutParams());
        lp.setMargins(0, topSpace, 0, bottomSpace);
        RelativeLayout.LayoutParams wrappedLp = new RelativeLayout.LayoutParams(lp);
        activity.surveyButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        activity.missionList.setLayoutParams(wrappedLp);
    }
}
