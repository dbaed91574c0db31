/*
 * Caches the number and name text views of a level row in the mission detail list, resolved once
 * when the RecyclerView creates the holder.
 */
package com.landelia.fundqualification.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.landelia.fundqualification.R;

final class MissionLevelHolder extends RecyclerView.ViewHolder {
    TextView levelNumText;
    TextView levelNameText;

    public MissionLevelHolder(View itemView) {
        super(itemView);

        levelNumText = (TextView)itemView.findViewById(R.id.mission_detail_level_num);
        levelNameText = (TextView)itemView.findViewById(R.id.mission_detail_level);
    }

}
