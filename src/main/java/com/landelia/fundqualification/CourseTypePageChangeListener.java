/*
 * Keeps the carousel indicator of CourseTypeActivity in step with the ViewPager by passing each
 * newly selected position to setCurrentPage. Scroll offsets and scroll state changes are ignored.
 */
package com.landelia.fundqualification;

import android.support.v4.view.ViewPager;

/**
 * 广告轮播监听页面变化
 */
final class CourseTypePageChangeListener implements ViewPager.OnPageChangeListener {
    private CourseTypeActivity activity;

    CourseTypePageChangeListener(CourseTypeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageSelected(int position) {
        activity.adsIndicator.setCurrentPage(position);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }
}
