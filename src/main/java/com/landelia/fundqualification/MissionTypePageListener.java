/*
 * Keeps the ad page indicator in step with the ad pager by marking each newly selected page; the
 * two scroll callbacks do nothing.
 */
package com.landelia.fundqualification;

import android.support.v4.view.ViewPager;

final class MissionTypePageListener implements ViewPager.OnPageChangeListener {
    private MissionTypeActivity activity;

    MissionTypePageListener(MissionTypeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageSelected(int position) {
        this.activity.adsIndicator.setCurrentPage(position);
    }
}
