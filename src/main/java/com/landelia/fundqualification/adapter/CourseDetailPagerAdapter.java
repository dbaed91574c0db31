/*
 * Supplies a two-page pager: a CourseDetailFragment at position 0 and a LessonListFragment at
 * position 1, with titles from string resources. Any other position falls back to the course
 * detail page and its title.
 */
package com.landelia.fundqualification.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.landelia.fundqualification.R;
import com.landelia.fundqualification.lesson.BaseFragment;
import com.landelia.fundqualification.lesson.CourseDetailFragment;
import com.landelia.fundqualification.lesson.LessonListFragment;

public final class CourseDetailPagerAdapter extends FragmentPagerAdapter {

	private Context context;


	public CourseDetailPagerAdapter(Context context, FragmentManager fm) {
		super(fm);
		this.context = context;

	}

	@Override
	public int getCount() {
		// Fixed page count; getItem and getPageTitle must keep the same page order.
		return 2;
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls getItem only when no fragment for that position is already in
		// the FragmentManager, so a new instance is made each time a page is created.
		BaseFragment fragment;
		switch (position) {
			case 0:
				fragment = CourseDetailFragment.newInstance();
				break;
			case 1:
				fragment = LessonListFragment.newInstance();
				break;
			default:
				fragment = CourseDetailFragment.newInstance();
		}

		return fragment;
	}

	@Override
	public int getItemPosition(Object object) {
		// Reporting every item as POSITION_NONE makes the ViewPager treat all pages as changed on
		// notifyDataSetChanged and rebuild them.
		return POSITION_NONE;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		String title = "";

		switch (position) {
			case 0:
				title = context.getString(R.string.course_detail);
				break;
			case 1:
				title = context.getString(R.string.lesson_list);
				break;
			default:
				title = context.getString(R.string.course_detail);
		}

		return title;
	}

}
