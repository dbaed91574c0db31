/*
 * Pager adapter over four tour pages, which are built once in the constructor and kept for the
 * adapter's lifetime. Pages are attached to the container when instantiated and detached when
 * destroyed, but they stay in the list. A page scrolled back to therefore reuses the same view,
 * and that view is also the key object the pager compares.
 */
package com.landelia.fundqualification;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Shows the four tour pages, all inflated from the same layout.
 */
@SuppressLint("InflateParams")
public final class TourPagerAdapter extends PagerAdapter {
	/**
	 * List of views for paged display.
	 */
	private ArrayList pageViews;

	/**
	 * Assigns drawables to image views and adds them to the pageViews list.
	 * @param tourActivity Tour activity.
	 * @param context Shared context.
	 */
	public TourPagerAdapter(TourActivity tourActivity, Context context) {
		super();

		this.pageViews = new ArrayList();
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View firstPage = layoutInflater.inflate(R.layout.fragment_tour, null);
		((ImageView) firstPage.findViewById(R.id.picture)).setImageResource(R.drawable.img_start_1);
		View secondPage = layoutInflater.inflate(R.layout.fragment_tour, null);
		((ImageView) secondPage.findViewById(R.id.picture)).setImageResource(R.drawable.img_start_2);
		View thirdPage = layoutInflater.inflate(R.layout.fragment_tour, null);
		((ImageView) thirdPage.findViewById(R.id.picture)).setImageResource(R.drawable.img_start_3);
		View fourthPage = layoutInflater.inflate(R.layout.fragment_tour, null);
		((ImageView) fourthPage.findViewById(R.id.picture)).setImageResource(R.drawable.img_start_4);
		// List order sets page order, so position 0 shows the first image.
		pageViews.add(firstPage);
		pageViews.add(secondPage);
		pageViews.add(thirdPage);
		pageViews.add(fourthPage);
	}

	@Override
	public final void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public final int getCount() {
		// Fixed at 4 to match the four views added above.
		return 4;
	}

	@Override
	public final Object instantiateItem(ViewGroup container, int position) {
		View view = null;

		try {
			view = (View)this.pageViews.get(position);
			// A page that is still attached is not added again, since a view with a parent cannot
			// be added to another.
			if (view.getParent() == null)
				container.addView(view);
		} catch (Exception exception) {
			exception.printStackTrace();
			// A position outside 0 to 3 throws; the exception is printed and null is returned.
			view = null;
		}
		return view;
	}

	@Override
	public final boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public final Parcelable saveState() {
		return null;
	}
}
