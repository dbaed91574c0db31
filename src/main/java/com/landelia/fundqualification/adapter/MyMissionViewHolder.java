/*
 * Caches the views of one "my mission" card: the title, the type badge, three value fields, and
 * the top and bottom layouts that take exam-specific backgrounds. If the adapter's click listener
 * is set, it is attached to the whole card.
 */
package com.landelia.fundqualification.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.landelia.fundqualification.R;

final class MyMissionViewHolder extends RecyclerView.ViewHolder {

    TextView titleText;
    TextView typeText;
    TextView progressText;
    TextView starsText;
    TextView accuracyText;

    View topLayout;
    View bottomLayout;

    View rootView;

    public MyMissionViewHolder(final MyMissionListAdapter adapter, final View itemView) {
        super(itemView);
        topLayout = itemView.findViewById(R.id.my_mission_top);
        titleText = (TextView) itemView.findViewById(R.id.my_mission_title);
        progressText = (TextView) itemView.findViewById(R.id.my_mission_progress_value);
        starsText = (TextView) itemView.findViewById(R.id.my_mission_stars_value);
        accuracyText = (TextView) itemView.findViewById(R.id.my_mission_accuracy_value);
        typeText = (TextView) itemView.findViewById(R.id.my_mission_type);
        bottomLayout = itemView.findViewById(R.id.my_mission_bottom);

        // onBindViewHolder later tags this view with the holder so clicks can find it.
        rootView = itemView;
        if (adapter.clickListener != null) {
            itemView.setOnClickListener(adapter.clickListener);
        }
    }
}
