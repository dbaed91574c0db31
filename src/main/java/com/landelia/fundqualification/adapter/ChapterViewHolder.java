/*
 * Holds the single title text view of a chapter header row, which LessonAdapter fills with the
 * lesson name.
 */
package com.landelia.fundqualification.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.landelia.fundqualification.R;

final class ChapterViewHolder extends RecyclerView.ViewHolder {

    TextView titleView;

    public ChapterViewHolder(View itemView) {
        super(itemView);
        this.titleView = (TextView) itemView.findViewById(R.id.mission_detail_chapter);
    }
}
