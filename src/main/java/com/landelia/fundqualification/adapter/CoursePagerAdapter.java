/*
 * Supplies a three-page pager whose pages depend on the isLive flag. All fragments are created
 * once in the constructor and share one arguments Bundle carrying that flag, and getItem only
 * returns those instances. With isLive set, the pages are titled chat, qa and vote. Otherwise they
 * are titled chapter, chat and qa, and getPageTitle follows the same order as getItem.
 */
package com.landelia.fundqualification.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.landelia.fundqualification.R;
import com.landelia.fundqualification.lesson.VideoInfoFragment;
import com.landelia.fundqualification.lesson.VideoInfoFragment2;
import com.landelia.fundqualification.lesson.VideoInfoPlaceholderFragment;
import com.landelia.fundqualification.lesson.VideoInfoSimpleFragment;

public final class CoursePagerAdapter extends FragmentPagerAdapter {

	/**
	 * Only one of chapterFragment and voteFragment is created, chosen by isLive; getItem's
	 * branches never return the other one, which stays null.
	 */
	private VideoInfoFragment2 chapterFragment;
	private VideoInfoFragment qaFragment;
	private VideoInfoPlaceholderFragment chatFragment;
	private VideoInfoSimpleFragment voteFragment;
	private boolean isLive;
	private Context context;

	public CoursePagerAdapter(Context context, FragmentManager fm, boolean isLive) {
		super(fm);
		this.context = context;
		this.isLive = isLive;

		// The same Bundle instance goes to every fragment, so each one reads isLive under the key
		// "isLive".
		Bundle args = new Bundle();
		args.putBoolean("isLive", isLive);

		chatFragment = new VideoInfoPlaceholderFragment();
		chatFragment.setArguments(args);

		qaFragment = new VideoInfoFragment();
		qaFragment.setArguments(args);

		if (isLive) {
			voteFragment = new VideoInfoSimpleFragment();
			voteFragment.setArguments(args);
		} else {
			chapterFragment = new VideoInfoFragment2();
			chapterFragment.setArguments(args);
		}

	}

	@Override
	public int getCount() {
		return 3;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		if (isLive) {
			switch (position) {
				case 0:
					fragment = chatFragment;
					break;
				case 1:
					fragment = qaFragment;
					break;
				// Position 2, and any higher position, falls to the default branch.
				default:
					fragment = voteFragment;
			}
		} else {
			switch (position) {
				case 0:
					fragment = chapterFragment;
					break;
				case 1:
					fragment = chatFragment;
					break;
				default:
					fragment = qaFragment;
			}
		}
		return fragment;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes notifyDataSetChanged rebuild every page rather than keep the current
		// ones.
		return POSITION_NONE;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		String title = "";

		if (isLive) {
			switch (position) {
				case 0:
					title = context.getString(R.string.chat);
					break;
				case 1:
					title = context.getString(R.string.qa);
					break;
				default:
					title = context.getString(R.string.vote);
			}
		} else {
			switch (position) {
				case 0:
					title = context.getString(R.string.chapter);
					break;
				case 1:
					title = context.getString(R.string.chat);
					break;
				default:
					title = context.getString(R.string.qa);
			}
		}

		return title;
	}

}
