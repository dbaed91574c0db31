/*
 * Shows one AdImageView per ad in a JSON array inside a pager, and lets the pages wrap around
 * endlessly when there are two or more ads. The constructor fixes adCount from the array it is
 * given and resolves the theme's ad background. After that, setAdClickListener must be called
 * before parseAds, because parseAds builds the views only when a listener is present; until then
 * instantiateItem has no views to show. The views are created once and shared by every pager
 * position. instantiateItem moves a view into the container, and destroyItem leaves it where it
 * is.
 */
package com.landelia.fundqualification.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.landelia.fundqualification.R;
import com.landelia.fundqualification.view.AdClickCallback;
import com.landelia.fundqualification.view.AdImageView;
import com.landelia.fundqualification.view.AdsPageControlView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public final class AdsPagerAdapter extends PagerAdapter {
	private int backgroundAttr;
	private int adCount = 0;
	private Context context;
	private AdsPageControlView pageControl;
	private AdClickCallback adClickListener;
	private List adViews;

	public AdsPagerAdapter(Context context, AdsPageControlView pageControl,
			JSONArray ads) {
		this.context = context;
		this.pageControl = pageControl;
		adViews = new ArrayList();
		adCount = ads.length();
		TypedValue attr = new TypedValue();
		// Passing true resolves references, so resourceId ends up as the color resource that
		// parseAds uses as each ad's background.
		context.getTheme().resolveAttribute(R.attr.bgAd, attr, true);
		backgroundAttr = attr.resourceId;
	}

	public final void setAdClickListener(AdClickCallback listener) {
		this.adClickListener = listener;
	}

	public final void parseAds(JSONArray ads) {
		// With no listener, adViews stays empty, and any later instantiateItem call fails on
		// adViews.get.
		if (adClickListener == null) {
			Log.e("AdsPagerAdapter",
				"no OnAdImageClickListener attached; skipping parseAds");
			return;
		}
		// This reads adCount entries from the array passed here, a count fixed in the constructor
		// rather than taken from this array's length.
		if (adCount > 0) {
			pageControl.setPageCount(adCount);
			// The list is cleared so that a repeated parse replaces the views instead of adding a
			// second set.
			adViews.clear();
			for (int i = 0; i < adCount; ++i) {
				AdImageView adpv = new AdImageView(context);
				adpv.setListener(adClickListener);
				adpv.setBackgroundColor(ContextCompat.getColor(context, backgroundAttr));
				adpv.bindAd(ads.optJSONObject(i));
				adViews.add(adpv);
			}
		}
	}

	/**
	 * Views are never removed here; instantiateItem detaches a view from its old parent when the
	 * view is reused.
	 */
	@Override
	public final void destroyItem(ViewGroup viewGroup, int position,
			Object object) {
	}

	// A single ad does not scroll; otherwise the pager loops endlessly.
	@Override
	public final int getCount() {
		// With 3 ads the count is Integer.MAX_VALUE, and instantiateItem maps each position back
		// onto one of the 3 views.
		return adCount <= 1 ? adCount : Integer.MAX_VALUE;
	}

	@Override
	public final int getItemPosition(Object object) {
		// POSITION_NONE makes the pager recreate every page on a data change, which picks up views
		// rebuilt by parseAds.
		return PagerAdapter.POSITION_NONE;
	}

	@Override
	public final Object instantiateItem(ViewGroup container, int position) {
		// For example, position 7 with 3 ads gives index 1; a negative remainder is shifted up
		// into the range 0 to adCount-1.
		int pageIndex = position % adCount;
		if (pageIndex < 0) {
			pageIndex += adCount;
		}
		View pageView = (View) adViews.get(pageIndex);
		// One view serves many positions, so it may still be attached; addView throws if the child
		// already has a parent.
		if (pageView.getParent() != null) {
			container.removeView(pageView);
		}
		container.addView(pageView);
		return pageView;
	}

	@Override
	public final boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
