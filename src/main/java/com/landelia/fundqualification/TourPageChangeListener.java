/*
 * Keeps the tour's page indicator in step with the pager by passing each selected page index to
 * pageControl; the scroll callbacks do nothing.
 */
package com.landelia.fundqualification;

import android.support.v4.view.ViewPager;

final class TourPageChangeListener implements ViewPager.OnPageChangeListener {
	private TourActivity activity;

	TourPageChangeListener(TourActivity tourActivity) {
		this.activity = tourActivity;
	}

	@Override
	public final void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public final void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public final void onPageSelected(int arg0) {
		this.activity.pageControl.setCurrentPage(arg0);
	}
}
