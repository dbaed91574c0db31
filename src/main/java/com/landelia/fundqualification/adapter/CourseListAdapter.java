/*
 * Shows course progress records in a recycler list and narrows them by exam title. The caller
 * passes the full list with setCourses. filterCourses then points the inherited items field at
 * that list or at a filtered copy and refreshes the view. onBindViewHolder reads only from items,
 * so a new list shows nothing until filterCourses runs. The night-mode flag is read once, when the
 * adapter is built.
 */
package com.landelia.fundqualification.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.landelia.fundqualification.R;
import com.landelia.fundqualification.model.CourseProgress;
import com.landelia.fundqualification.util.AppUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 课程列表适配器
 */

public final class CourseListAdapter extends HeaderAdapter {

    /**
     * Full list as handed over. filterCourses does nothing while this is null.
     */
    private List courses;
    /**
     * One reused buffer for the filtered view. It is cleared and refilled on each filter call with
     * a non-home title, so items may point at it.
     */
    private List filteredCourses;

    private boolean nightMode;
    /**
     * Image alpha out of 255 used in night mode. 165 is about 65% opacity.
     */
    private int nightAlpha = 165;

    public CourseListAdapter(Context context) {
        super(context);
        this.filteredCourses = new ArrayList();
        this.nightMode = AppUtils.getInstance().getBooleanSetting("NIGHT_MODE", false);
    }

    public final void filterCourses(String title) {
        if (courses != null) {
            // A null title or the home screen's title means no filter, so items points straight at
            // the full list.
            if (title == null || title.equals(context.getString(R.string.title_activity_home))) {
                this.items = courses;
            } else {
                filteredCourses.clear();
                for (Iterator iterator = courses.iterator(); iterator.hasNext(); ) {
                    CourseProgress courseProgress = (CourseProgress) iterator.next();
                    if (title.equals(courseProgress.getExam())) {
                        filteredCourses.add(courseProgress);
                    }
                }
                this.items = filteredCourses;
            }
            notifyDataSetChanged();
        }
    }

    public final void setCourses(List courses) {
        this.courses = courses;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CourseViewHolder(this, LayoutInflater.from(context).inflate(R.layout.item_my_course_list, parent, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CourseViewHolder itemHolder = (CourseViewHolder) holder;
        CourseProgress courseProgress = (CourseProgress) items.get(position);
        itemHolder.titleText.setText(courseProgress.getName());
        itemHolder.coverImage.disableRounding(false);
        itemHolder.coverImage.setDefaultImage(R.drawable.bg_course_default_image);
        itemHolder.coverImage.loadUrl(courseProgress.getBgUrl());
        // setImageAlpha exists from API 16 (JELLY_BEAN). Older devices use the view's
        // setAlpha(int) with the same values.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            if (nightMode) {
                itemHolder.coverImage.setImageAlpha(nightAlpha);
            } else {
                itemHolder.coverImage.setImageAlpha(255);
            }
        else if (nightMode) {
            itemHolder.coverImage.setAlpha(nightAlpha);
        } else {
            itemHolder.coverImage.setAlpha(255);
        }
        itemHolder.progressBar.setProgress(courseProgress.getProgressPercent());
        itemHolder.progressText.setText(courseProgress.getProgressPercent() + "%");
        itemHolder.studyBar.setProgress(courseProgress.getFinishedPercent());
        itemHolder.studyText.setText(courseProgress.getFinishedPercent() + "%");
        // The tag lets the shared click listener get this holder back from the clicked row.
        itemHolder.rootView.setTag(itemHolder);
    }
}
