/*
 * Turns the ad carousel of a CourseTypeActivity one page forward and posts itself again on that
 * activity's handler after 3000 ms, which keeps the carousel moving. The activity is held only
 * weakly, so once it is gone the chain stops.
 */
package com.landelia.fundqualification;

import java.lang.ref.WeakReference;

/**
 * 广告轮播自动滑动
 */
final class AutoScrollRunnable implements Runnable {

    private CourseTypeActivity owner;
    private WeakReference activityRef;

    public AutoScrollRunnable(CourseTypeActivity owner, CourseTypeActivity activity) {
        this.owner = owner;
        this.activityRef = new WeakReference(activity);
    }

    @Override
    public final void run() {
        CourseTypeActivity activity = (CourseTypeActivity) activityRef.get();
        if (activity != null && activity.adsAdapter.getCount() > 3) {
            int curPage = activity.adsPager.getCurrentItem();
            // With 5 pages, page 4 wraps to 0 and is then moved to 1 without animation, while page
            // 0 goes to 1 and is then moved to 3.
            activity.adsPager.setCurrentItem((curPage + 1) % activity.adsAdapter.getCount());
            if (curPage == activity.adsAdapter.getCount() - 1) {
                activity.adsPager.setCurrentItem(1, false);
            }
            else if (curPage == 0) {
                activity.adsPager.setCurrentItem(owner.adsAdapter.getCount() - 2, false);
            }
            activity.handler.postDelayed(owner.adsAutoScroll, 3000);
        }
    }
}
