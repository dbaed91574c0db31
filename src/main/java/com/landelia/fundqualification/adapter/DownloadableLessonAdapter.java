/*
 * Supplies the download-list look for LessonAdapter's detail rows. Each time-state hook shows or
 * hides the download progress, finish label and status button, and picks their icons from theme
 * attributes. The TypedValue passed in is shared with the base class, which reads the attribute
 * resolved last as the colour for the title, time and number texts. So the final resolveAttribute
 * call in each hook sets those colours.
 */
package com.landelia.fundqualification.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;

import com.landelia.fundqualification.R;
import com.landelia.fundqualification.model.Lesson;

public final class DownloadableLessonAdapter extends LessonAdapter {


    public DownloadableLessonAdapter(Context context) {
        super(context);

    }

    @Override
    protected void bindLiveState(LessonViewHolder holder, TypedValue attr) {
        holder.progressView.setVisibility(View.GONE);
        holder.finishView.setVisibility(View.GONE);
        holder.statusButton.setVisibility(View.VISIBLE);
        this.context.getTheme().resolveAttribute(R.attr.iconLessonPlay, attr, true);
        holder.statusButton.setImageResource(attr.resourceId);
        holder.statusButton.setClickable(false);
        this.context.getTheme().resolveAttribute(R.attr.bgColorItemVideoLiving, attr, true);
        holder.itemView.setBackgroundResource(attr.resourceId);
        // Only resolved here, not applied: the base adapter's bindTitleColor uses this result for
        // the row's text colours.
        this.context.getTheme().resolveAttribute(R.attr.textTitleMine, attr, true);
    }

    @Override
    protected void bindTodayState(LessonViewHolder holder, TypedValue attr) {
        // Only the download area changes for a lesson later today; the base then resolves black
        // for the text colours.
        holder.downloadView.setVisibility(View.GONE);
    }

    @Override
    protected void bindUpcomingState(LessonViewHolder holder, TypedValue attr) {
        holder.finishView.setVisibility(View.GONE);
        holder.progressView.setVisibility(View.GONE);
        holder.statusButton.setVisibility(View.VISIBLE);
        this.context.getTheme().resolveAttribute(R.attr.iconLessonLock, attr, true);
        holder.statusButton.setImageResource(attr.resourceId);
        holder.statusButton.setEnabled(false);
        // Left in attr so the base paints a not-yet-started lesson's texts gray.
        this.context.getTheme().resolveAttribute(R.attr.textColorFontGray, attr, true);
    }

    @Override
    protected void bindEndedState(LessonViewHolder holder, Lesson lesson, TypedValue attr, int position) {
        holder.nameView.setText(this.context.getString(R.string.lesson_watch_number, lesson.getPlayUserCount()));
        this.context.getTheme().resolveAttribute(R.attr.textColorFontBlack, attr, true);
        holder.numView.setTextColor(ContextCompat.getColor(this.context, attr.resourceId));
        holder.timeView.setTextColor(ContextCompat.getColor(this.context, attr.resourceId));
        this.context.getTheme().resolveAttribute(R.attr.textColorFontGray, attr, true);
        holder.nameView.setTextColor(ContextCompat.getColor(this.context, attr.resourceId));

        // For example, a lesson with 2 classrooms shows the more-classrooms label in place of the
        // button; with 1 or 0 it shows a disabled waiting icon.
        if (lesson.getClassroomNumber() > 1) {
            holder.progressView.setVisibility(View.GONE);
            holder.statusButton.setVisibility(View.GONE);
            holder.finishView.setVisibility(View.VISIBLE);
            holder.finishView.setText(R.string.more_classrooms);
        } else {
            this.context.getTheme().resolveAttribute(R.attr.iconLessonDownloadWait, attr, true);
            holder.finishView.setVisibility(View.GONE);
            holder.progressView.setVisibility(View.GONE);
            holder.statusButton.setVisibility(View.VISIBLE);
            holder.statusButton.setImageResource(attr.resourceId);
            holder.statusButton.setEnabled(false);
        }
    }

}
