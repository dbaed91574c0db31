/*
 * Holds the four text views of a past-course row and attaches the adapter's click listener to the
 * whole row view.
 */
package com.landelia.fundqualification.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.landelia.fundqualification.R;

final class PastCourseViewHolder extends RecyclerView.ViewHolder {
    /**
     * 条目根 View
     */
    View rootView;
    /**
     * 课程名称
     */
    TextView courseName;
    /**
     * 课程时间
     */
    TextView courseTime;
    /**
     * 课程数
     */
    TextView courseNumber;
    /**
     * 报名人数
     */
    TextView peopleNumber;

    public PastCourseViewHolder(PastCourseAdapter adapter, View itemView) {
        super(itemView);

        courseName = (TextView) itemView.findViewById(R.id.course_name);
        courseTime = (TextView) itemView.findViewById(R.id.course_time);
        courseNumber = (TextView) itemView.findViewById(R.id.course_number);
        peopleNumber = (TextView) itemView.findViewById(R.id.people_number);


        rootView = itemView;
        // The listener is read once, when the holder is created, so a listener set on the adapter
        // later does not reach holders that already exist; with a null listener no click handler
        // is set.
        if (adapter.clickListener != null) {
            rootView.setOnClickListener(adapter.clickListener);
        }
    }
}
