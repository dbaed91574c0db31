/*
 * Renders the mission map: a ListView of level groups drawn as a vertical chain of numbered nodes.
 * getView reuses rows through a tagged holder and fills in the name, the passed-level count and
 * the star count. It then picks the node badge: yellow when every level and every star is done,
 * and green otherwise. The exception is a group that has not started, whose previous group is
 * unfinished, and whose current day the server clock rejects; it gets the unlocked badge with no
 * number and dimmed text. Connector lines are hidden at the chain ends. Groups whose first level
 * has a course date show a day index instead of stars.
 */
package com.landelia.fundqualification.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landelia.fundqualification.R;
import com.landelia.fundqualification.model.LevelGroup;
import com.landelia.fundqualification.model.LevelInfo;
import com.landelia.fundqualification.util.ServerClock;

/**
 * 任务地图适配器
 */

public final class MissionMapAdapter extends ItemListAdapter {

    /**
     * Kept to resolve theme attributes for the badge backgrounds.
     */
    private Context context4;

    public MissionMapAdapter(Context context) {
        super(context);
        this.context4 = context;

    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        MissionMapViewHolder holder;

        if (convertView == null) {
            holder = new MissionMapViewHolder();

            convertView = inflater.inflate(R.layout.item_mission_map_list, parent, false);
            holder.numberText = (TextView) convertView.findViewById(R.id.title);
            holder.contentText = (TextView) convertView.findViewById(R.id.mission_map_list_content);
            holder.levelText = (TextView) convertView.findViewById(R.id.mission_map_list_level);
            holder.starText = (TextView) convertView.findViewById(R.id.mission_map_list_star);
            holder.upperLine = convertView.findViewById(R.id.upper_line);
            holder.lowerLine = convertView.findViewById(R.id.lower_line);
            convertView.findViewById(R.id.layout_content);

            convertView.setTag(holder);
        } else {
            holder = (MissionMapViewHolder) convertView.getTag();
        }

        LevelGroup levelInfo = (LevelGroup) items.get(position);
        holder.contentText.setText(levelInfo.getName());
        holder.levelText.setText(convertView.getResources().getString(R.string.mission_map_level,
                levelInfo.getLastPassedIndex(), levelInfo.getLevelCount()));
        holder.starText.setText(convertView.getResources().getString(R.string.mission_map_start,
                levelInfo.getTotalCount(), levelInfo.getMaxCount()));
        // Alphas are reset on each bind because a recycled row may still carry the 0.45 dim from
        // another group.
        holder.contentText.setAlpha(1);
        holder.levelText.setAlpha(1);
        holder.starText.setAlpha(1);
        TypedValue typedValue = new TypedValue();
        // Example: 5 of 5 levels and 15 of 15 stars gives the yellow badge.
        if (levelInfo.getLastPassedIndex() >= levelInfo.getLevelCount() &&
                levelInfo.getTotalCount() >= levelInfo.getMaxCount()
                ) {
            this.context4.getTheme().resolveAttribute(R.attr.bgImgChapterNumberYellow, typedValue, true);
            holder.numberText.setBackgroundResource(typedValue.resourceId);
            holder.numberText.setText(String.valueOf(levelInfo.getId()));

        } else if (levelInfo.getLastPassedIndex() <= 0 &&
                position != 0 && !(((LevelGroup) items.get(position - 1)).getLastPassedIndex() ==
                ((LevelGroup) items.get(position - 1)).getLevelCount())) {
            // Reached only when this group has passed nothing, is not the first row, and the
            // previous group's passed count differs from its level count.
            if (ServerClock.getInstance().isCurrentDayValid(levelInfo)) {
                this.context4.getTheme().resolveAttribute(R.attr.bgImgChapterNumberGreen, typedValue, true);
                holder.numberText.setBackgroundResource(typedValue.resourceId);
                holder.numberText.setText(String.valueOf(levelInfo.getId()));
            } else {
                // This look hides the number and dims all three texts to 45%.
                this.context4.getTheme().resolveAttribute(R.attr.bgImgChapterNumberUnlocked, typedValue, true);
                holder.numberText.setBackgroundResource(typedValue.resourceId);
                holder.numberText.setText("");
                holder.contentText.setAlpha(0.45f);
                holder.levelText.setAlpha(0.45f);
                holder.starText.setAlpha(0.45f);
            }
        } else {
            this.context4.getTheme().resolveAttribute(R.attr.bgImgChapterNumberGreen, typedValue, true);
            holder.numberText.setBackgroundResource(typedValue.resourceId);
            holder.numberText.setText(String.valueOf(levelInfo.getId()));
        }

        // Both lines are made visible first because a recycled row may have one hidden. In a
        // one-row list only the upper line is hidden, since the else-if is never reached.
        holder.upperLine.setVisibility(View.VISIBLE);
        holder.lowerLine.setVisibility(View.VISIBLE);
        if (position == 0) {
            holder.upperLine.setVisibility(View.GONE);
        } else if (position == getCount() - 1) {
            holder.lowerLine.setVisibility(View.GONE);
        }
        ServerClock.getInstance();
        holder.starText.setVisibility(View.VISIBLE);
        // If the first level has a nonzero course date, the star text is hidden and the level text
        // becomes the server clock's day index over the level count.
        if (levelInfo.getLevels() != null && !levelInfo.getLevels().isEmpty()
                && ((LevelInfo) levelInfo.getLevels().get(0)).getCourseDate() != 0L) {
            holder.starText.setVisibility(View.GONE);
            holder.levelText.setText(convertView.getResources().getString(R.string.mission_map_level,
                    ServerClock.getInstance().findDayIndex(levelInfo), levelInfo.getLevelCount()));
        }

        return convertView;
    }
}
