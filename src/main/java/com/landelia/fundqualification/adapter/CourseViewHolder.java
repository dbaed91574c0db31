/*
 * Caches the views of one course row so binding skips repeated lookups. It also sets the adapter's
 * shared click listener on the whole row.
 */
package com.landelia.fundqualification.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.landelia.fundqualification.R;
import com.landelia.fundqualification.view.LoaderImageView;

final class CourseViewHolder extends RecyclerView.ViewHolder {

    TextView titleText;
    TextView progressText;
    TextView studyText;
    ProgressBar progressBar;
    ProgressBar studyBar;
    LoaderImageView coverImage;

    View rootView;

    /**
     * The adapter's listener is read only here, so rows created before it is set get no click
     * handler.
     */
    public CourseViewHolder(final CourseListAdapter adapter, final View itemView) {
        super(itemView);
        titleText = (TextView) itemView.findViewById(R.id.course_title);
        coverImage = (LoaderImageView) itemView.findViewById(R.id.my_course_image);
        progressText = (TextView) itemView.findViewById(R.id.course_progress);
        studyText = (TextView) itemView.findViewById(R.id.study_progress);
        progressBar = (ProgressBar) itemView.findViewById(R.id.course_progress_bar);
        studyBar = (ProgressBar) itemView.findViewById(R.id.study_progress_bar);

        // Kept so onBindViewHolder can tag the row with this holder.
        rootView = itemView;
        if (adapter.clickListener != null) {
            itemView.setOnClickListener(adapter.clickListener);
        }
    }
}
