/*
 * Caches the views of one mission row. If the adapter already has a click listener, it is set on
 * the whole row, and the row tag leads back to this holder.
 */
package com.landelia.fundqualification.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.landelia.fundqualification.R;

final class MissionViewHolder extends RecyclerView.ViewHolder {

    TextView titleText;
    TextView priceText;
    TextView peopleText;
    TextView typeText;
    TextView unknownText;

    View contentLayout;
    View rootView;

    public MissionViewHolder(final MissionListAdapter adapter, final View itemView) {
        super(itemView);
        typeText = (TextView) itemView.findViewById(R.id.mission_type);
        titleText = (TextView) itemView.findViewById(R.id.mission_title);
        priceText = (TextView) itemView.findViewById(R.id.mission_price);
        peopleText = (TextView) itemView.findViewById(R.id.mission_people);
        unknownText = (TextView) itemView.findViewById(R.id.unknown_mission);
        contentLayout = itemView.findViewById(R.id.layout_content);

        rootView = itemView;
        // The listener is read only at creation, so setting it later does not reach holders
        // already built.
        if (adapter.clickListener != null) {
            itemView.setOnClickListener(adapter.clickListener);
        }
    }
}
