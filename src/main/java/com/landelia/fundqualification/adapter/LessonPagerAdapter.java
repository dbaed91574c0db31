/*
 * Supplies the three pages of a tabbed lesson screen: two lesson list fragments and a course
 * detail fragment, each with a tab title from string resources. The two list fragments are created
 * once in the constructor and returned on every request. The third page gets a fresh fragment on
 * each getItem call.
 */
package com.landelia.fundqualification.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.landelia.fundqualification.R;
import com.landelia.fundqualification.lesson.CourseDetailFragment;
import com.landelia.fundqualification.lesson.LessonListFragment2;

public final class LessonPagerAdapter extends FragmentPagerAdapter {

    private Context context;
    private LessonListFragment2 freeFragment, lessonFragment;

    public LessonPagerAdapter(FragmentManager manager, Context context) {
        super(manager);
        this.context = context;
        this.freeFragment=new LessonListFragment2();
        this.lessonFragment=new LessonListFragment2();
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions beyond 2 fall to the default branch, but getCount keeps the pager from asking
        // for them.
        switch (position) {
            case 0:
                return freeFragment;
            case 1:
                return lessonFragment;
            case 2:

            default:
                return  CourseDetailFragment.newInstance();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String tabValue = null;
        switch (position) {
            case 0:
                tabValue = this.context.getString(R.string.today_free);
                break;
            case 1:
                tabValue = this.context.getString(R.string.lesson_list);
                break;
            case 2:
            default:
                tabValue = this.context.getString(R.string.short_desc);
                break;
        }
        return tabValue;
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes the pager treat all pages as changed whenever
        // notifyDataSetChanged is called.
        return POSITION_NONE;
    }

}
