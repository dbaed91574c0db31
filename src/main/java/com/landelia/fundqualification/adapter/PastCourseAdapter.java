/*
 * RecyclerView adapter that binds Course items into rows inflated from item_past_course_list. Each
 * row shows the name, a formatted start–end date range, the lesson count and the buyer count.
 * Every holder is a PastCourseViewHolder, which attaches the adapter's clickListener to the row.
 */
package com.landelia.fundqualification.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.landelia.fundqualification.R;
import com.landelia.fundqualification.model.Course;
import com.landelia.fundqualification.util.AppUtils;

public final class PastCourseAdapter extends HeaderAdapter {

    public PastCourseAdapter(Context context) {
        super(context);
    }


    /**
     * Used for both ends of the course period, so both dates share the format from
     * AppUtils.formatDate.
     */
    private static String formatTime(long timestamp) {
        return AppUtils.getInstance().formatDate(timestamp);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder below returns a PastCourseViewHolder for every
        // viewType. The position indexes items directly.
        PastCourseViewHolder holder = (PastCourseViewHolder) viewHolder;
        Course course = (Course) items.get(position);
        // Storing the holder on the root view lets a click handler that gets the root view find
        // its holder again.
        holder.rootView.setTag(holder);
        holder.courseName.setText(course.getName());
        holder.courseTime.setText(context.getString(R.string.course_cycle_time, formatTime(course.getStartTime()),
                formatTime(course.getEndTime())));
        holder.courseNumber.setText(context.getString(R.string.this_lesson_number, course.getAllLessons()));
        holder.peopleNumber.setText(context.getString(R.string.join_people, course.getBuyCount()));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row uses the same layout.
        return new PastCourseViewHolder(this,
                LayoutInflater.from(context).inflate(R.layout.item_past_course_list, parent, false));
    }
}
