/*
 * Holds the views of one course row, looked up once when the row is created.
 */
package com.landelia.fundqualification.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.landelia.fundqualification.R;
import com.landelia.fundqualification.view.LoaderImageView;

final class CourseViewHolder2 extends RecyclerView.ViewHolder {
    TextView title;
    LoaderImageView image;
    TextView liveCount;
    View itemView;
    TextView time;
    TextView seat;
    TextView price;

    public CourseViewHolder2(CourseListAdapter2 adapter, View view){
        super(view);
        this.title = (TextView) view.findViewById(R.id.course_name);
        this.image = (LoaderImageView) view.findViewById(R.id.course_image);
        this.liveCount = (TextView) view.findViewById(R.id.course_live_count);
        this.time = (TextView) view.findViewById(R.id.course_time);
        this.seat = (TextView) view.findViewById(R.id.course_seat);
        this.price = (TextView) view.findViewById(R.id.course_price);
        this.itemView = view;
        // The adapter's click listener is attached only if it is already set when the holder is
        // created. onBindViewHolder tags the row with this holder so the listener can reach it.
        if (adapter.clickListener != null) {
            this.itemView.setOnClickListener(adapter.clickListener);
        }
    }
}
