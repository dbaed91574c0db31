/*
 * Supplies the two fixed tabs of a FragmentPagerAdapter, the mission introduction and the level
 * list, each with a title from string resources. Fragments come from newInstance factories, and
 * POSITION_NONE lets notifyDataSetChanged recreate them.
 */
package com.landelia.fundqualification.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.landelia.fundqualification.R;
import com.landelia.fundqualification.lesson.BaseFragment;
import com.landelia.fundqualification.lesson.LevelListFragment;
import com.landelia.fundqualification.lesson.MissionIntroductionFragment;

public final class MainPagerAdapter extends FragmentPagerAdapter {

    /**
     * Used only to read the tab titles.
     */
    private Context context;

    public MainPagerAdapter(Context c, FragmentManager fm) {
        super(fm);

        context = c;
    }

    @Override
    public int getCount() {
        return 2;
    }

    /**
     * FragmentPagerAdapter calls this only when it has no stored fragment for the position; any
     * position other than 1 falls back to the introduction.
     */
    @Override
    public Fragment getItem(int position) {
        BaseFragment f;
        switch (position) {
            case 0:
                f = MissionIntroductionFragment.newInstance();
                break;
            case 1:
                f = LevelListFragment.newInstance();
                break;
            default:
                f = MissionIntroductionFragment.newInstance();
                break;
        }

        return f;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title;
        switch (position) {
            case 0:
                title = context.getString(R.string.mission_introduction);
                break;
            case 1:
                title = context.getString(R.string.level_setting);
                break;
            // The course title is returned only for positions outside the two counted pages.
            default:
                title = context.getString(R.string.course);
                break;
        }

        return title;
    }

}
