/*
 * Reload button handler for CourseListFragment: each click calls loadCourses(true), so the courses
 * are fetched again with the loading indicator shown.
 */
package com.landelia.fundqualification.lesson;

import android.view.View;

final class CourseRefreshClickListener implements View.OnClickListener {

    private CourseListFragment fragment;

    /* package */ CourseRefreshClickListener(CourseListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.loadCourses(true);
    }
}
