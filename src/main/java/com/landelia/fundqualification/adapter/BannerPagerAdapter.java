/*
 * Base pager adapter whose pages are ChallengeWebViews, reusing at most three views for any number
 * of data positions. Subclasses fill views and implement bindPage. The positions array records
 * which data position each reused view currently shows. resetPositions must run after setData and
 * before the pager calls instantiateItem or destroyItem. instantiateItem attaches the slot's view,
 * records its position, and binds it through refreshPage.
 */
package com.landelia.fundqualification.adapter;

import android.annotation.SuppressLint;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.landelia.fundqualification.util.AppUtils;
import com.landelia.fundqualification.view.ChallengeWebView;

import java.util.List;

@SuppressLint("SetJavaScriptEnabled")
public abstract class BannerPagerAdapter extends PagerAdapter {
	protected String pageTag;
	protected List data;
	protected List views;
	int[] positions;
	
	public BannerPagerAdapter() {
		super();
		// pageTag holds the image cache directory taken from AppUtils.
		pageTag = AppUtils.getInstance().getImageCacheDir();
	}
	
	protected final void resetPositions() {
		// There is one slot per reused view, and -1 marks a slot that does not yet show any
		// position.
		positions = new int[getRealCount()];
		for (int i = 0; i < getRealCount(); ++i) {
			positions[i] = -1;
		}
	}

	public final void setData(List pageData) {
		this.data = pageData;
	}
	
	// At most three page views are recycled across all positions.
	public final int getRealCount() {
		return data != null ? Math.min(data.size(), 3) : 0;
	}
	
	public abstract void bindPage(final ChallengeWebView view,
			final int position);

	public final void refreshPage(int position) {
		// Out-of-range or missing data is ignored rather than bound.
		if (data == null || position >= data.size() || position < 0) {
			return;
		}
		if (getRealCount() == 0) {
			return;
		}
		// Position 4 with 3 views binds view slot 1.
		bindPage(((ChallengeWebView) views.get(position % getRealCount())),
				position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (getRealCount() > 0) {
			// The view is removed only if its slot still belongs to this position. If slot 0 has
			// already been taken by position 3, destroying position 0 leaves the live page
			// attached.
			if (positions[position % getRealCount()] == position) {
				container.removeView((View) object);
			}
		}
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public int getItemPosition(Object object) {
		return PagerAdapter.POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view;
		try {
			// With getRealCount zero the modulo throws, and the catch below then returns null.
			view = (View) views.get(position % getRealCount());
			positions[position % getRealCount()] = position;
			if (view.getParent() != null) {
				container.removeView(view);
			}
			container.addView(view);
			refreshPage(position);
		} catch (Exception e) {
			e.printStackTrace();
			view = null;
		}
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
