package com.landelia.fundqualification.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;

import com.landelia.fundqualification.R;
import com.landelia.fundqualification.lesson.MissionListFragment;

/**
 * Adapter for the mission pages.
 */
public final class MissionPagerAdapter extends FragmentPagerAdapter
{
    private Context context;

    /**
     * Constructor.
     *
     * @param context Context.
     * @param fragmentManager Fragment manager.
     */
    public MissionPagerAdapter(Context context, FragmentManager fragmentManager)
    {
        super(fragmentManager);
        this.context = context;
    }

    /**
     * Get count of items.
     *
     * @return count
     */
    public final int getCount()
    {
        // There is always a single page.
        return 1;
    }

    /**
     * Get item
     *
     * @param position Position
     * @return Item
     */
    public final Fragment getItem(int position)
    {
        // This builds a new fragment each time it is called. FragmentPagerAdapter asks for one
        // only when it has no fragment for the position.
        return MissionListFragment.newInstance();
    }

    /**
     * Get item position.
     *
     * @param object Item object.
     * @return Position.
     */
    public final int getItemPosition(Object object)
    {
        // POSITION_NONE makes the pager treat the page as changed on every notifyDataSetChanged.
        return PagerAdapter.POSITION_NONE;
    }

    /**
     * Get page title.
     *
     * @param position Position
     * @return Title of the page.
     */
    public final CharSequence getPageTitle(int position)
    {
        // Every position gets the same title.
        return this.context.getString(R.string.mission);
    }
}
