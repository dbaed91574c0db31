/*
 * Lists the user's own missions under a header row. Each card shows day progress, star and
 * accuracy percentages, and a colour scheme per exam type. The full list comes from setMissions.
 * filterMissions points items at it, or at a reused copy filtered by exam name, then refreshes the
 * view. View type 2 is the header, built from the inherited header view, and other positions map
 * to data through toDataPosition.
 */
package com.landelia.fundqualification.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.landelia.fundqualification.R;
import com.landelia.fundqualification.model.ExamInfo;
import com.landelia.fundqualification.util.ServerClock;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 我的考试列表适配器
 */

public final class MyMissionListAdapter extends HeaderAdapter {

    private List missions;
    private List filteredMissions;

    public MyMissionListAdapter(Context context) {
        super(context);
        this.filteredMissions = new ArrayList();
    }

    /**
     * Truncating integer percentage. With max 0 it gives 0 for number 0 and 100 otherwise.
     * Examples: 7 of 20 gives 35, 1 of 3 gives 33, 0 of 0 gives 0. A number above max gives more
     * than 100.
     */
    private static int percent(int number, int max) {
        return max != 0 ? number * 100 / max : number == 0 ? 0 : 100;
    }

    public final void filterMissions(String title) {
        if (missions != null) {
            // A null title or the home screen's title means no filter, so items is the full list.
            if (title == null || title.equals(context.getString(R.string.title_activity_home))) {
                this.items = missions;
            } else {
                filteredMissions.clear();
                for (Iterator iterator = missions.iterator(); iterator.hasNext(); ) {
                    ExamInfo missionInfo = (ExamInfo) iterator.next();
                    if (title.equals(missionInfo.getExam())) {
                        filteredMissions.add(missionInfo);
                    }
                }
                this.items = filteredMissions;
            }
            notifyDataSetChanged();
        }
    }

    public final void setMissions(List missions) {
        this.missions = missions;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            // 2 为头部视图
            case 2:
                // The header holder wraps the single shared header view instead of inflating a
                // layout.
                return new HeaderViewHolder(this, headerView);
            default:
                return new MyMissionViewHolder(this, LayoutInflater.from(context).inflate(R.layout.item_my_mission_list, parent, false));
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header rows have nothing to bind.
        if (getItemViewType(position) != 2) {
            TypedValue typedValue = new TypedValue();
            // The position shifts past the header through toDataPosition. The star maximum is 3
            // per level, so 12 stars over 5 levels gives 12*100/15 = 80.
            ExamInfo missionInfo = (ExamInfo) items.get(toDataPosition(position));
            ((MyMissionViewHolder) holder).rootView.setVisibility(View.VISIBLE);
            ((MyMissionViewHolder) holder).titleText.setText(missionInfo.getName());
            ((MyMissionViewHolder) holder).progressText.setText(String.valueOf(percent(ServerClock.getInstance().countDays(missionInfo), missionInfo.getLevelCount())));
            ((MyMissionViewHolder) holder).starsText.setText(String.valueOf(percent(missionInfo.getTotalStar(), missionInfo.getLevelCount() * 3)));
            ((MyMissionViewHolder) holder).accuracyText.setText(String.valueOf(percent(missionInfo.getTotalCorrect(), missionInfo.getTotalQuestions())));
            ((MyMissionViewHolder) holder).rootView.setTag(holder);
            // Certification gets red and recruitment purple. Any other exam gets blue with the
            // special-post label.
            if (missionInfo.getExam().equals(context.getString(R.string.teacher_certification))) {
                // One TypedValue is reused, and each resolve overwrites resourceId before it is
                // read.
                context.getTheme().resolveAttribute(R.attr.bgColorMissionTopRed, typedValue, true);
                ((MyMissionViewHolder) holder).topLayout.setBackgroundResource(typedValue.resourceId);
                ((MyMissionViewHolder) holder).typeText.setText(R.string.kaozheng);
                context.getTheme().resolveAttribute(R.attr.bgImgHomeItemRed, typedValue, true);
                ((MyMissionViewHolder) holder).bottomLayout.setBackgroundResource(typedValue.resourceId);
            } else if (missionInfo.getExam().equals(context.getString(R.string.teacher_recruitment))) {
                context.getTheme().resolveAttribute(R.attr.bgColorMissionTopPurple, typedValue, true);
                ((MyMissionViewHolder) holder).topLayout.setBackgroundResource(typedValue.resourceId);
                ((MyMissionViewHolder) holder).typeText.setText(R.string.kaobian);
                context.getTheme().resolveAttribute(R.attr.bgImgHomeItemPurple, typedValue, true);
                ((MyMissionViewHolder) holder).bottomLayout.setBackgroundResource(typedValue.resourceId);
            } else {
                context.getTheme().resolveAttribute(R.attr.bgColorMissionTopBlue, typedValue, true);
                ((MyMissionViewHolder) holder).topLayout.setBackgroundResource(typedValue.resourceId);
                ((MyMissionViewHolder) holder).typeText.setText(R.string.tegang);
                context.getTheme().resolveAttribute(R.attr.bgImgHomeItemBlue, typedValue, true);
                ((MyMissionViewHolder) holder).bottomLayout.setBackgroundResource(typedValue.resourceId);
            }
        }
    }
}
