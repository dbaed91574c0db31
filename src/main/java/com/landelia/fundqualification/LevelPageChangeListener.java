/*
 * As the level pager scrolls, asks the adapter to transform five pages around the current one. The
 * current page and pages two away get the scroll offset, and direct neighbors get its complement.
 * For example, at offset 0.25 from page 3, pages 3, 1 and 5 get 0.25, while pages 2 and 4 get
 * 0.75. Selection and state changes are ignored.
 */
package com.landelia.fundqualification;

import android.support.v4.view.ViewPager;

import com.landelia.fundqualification.adapter.LevelPagerAdapter;

final class LevelPageChangeListener implements ViewPager.OnPageChangeListener {

    private LevelListActivity activity;

    LevelPageChangeListener(LevelListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        LevelPagerAdapter adapter = activity.adapter;
        adapter.transformPage(position,             positionOffset);
        adapter.transformPage(position + 1,         1 - positionOffset);
        adapter.transformPage(position - 1,         1 - positionOffset);

        adapter.transformPage(position + 2,         positionOffset);
        adapter.transformPage(position - 2,         positionOffset);
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
