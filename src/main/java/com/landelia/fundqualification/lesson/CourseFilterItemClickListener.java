/*
 * Handles a tap in the course filter popup: it marks the row selected, closes the popup, filters
 * CourseListFragment's adapter by the chosen label and shows that label on the filter view. It
 * reads the fragment's package-private filter fields directly.
 */
package com.landelia.fundqualification.lesson;

import android.view.View;
import android.widget.AdapterView;

@SuppressWarnings("deprecation")
final class CourseFilterItemClickListener implements AdapterView.OnItemClickListener {
    private CourseListFragment fragment;

    /* package */ CourseFilterItemClickListener(CourseListFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position,  long id) {
        if (null != fragment.filterItems) {
            fragment.filterAdapter.setSelectedPosition(position);

            if (null != fragment.filterPopup) {
                // Dismissing fires FilterDismissListener, which puts the open icon back.
                fragment.filterPopup.dismiss();
            }

            fragment.adapter.filterCourses((String) fragment.filterItems.get(position));
            fragment.filterView.setText((CharSequence) fragment.filterItems.get(position));
        }
    }
}
