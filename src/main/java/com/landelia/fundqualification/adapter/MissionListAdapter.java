/*
 * Shows exam missions in a recycler list with a two-level filter whose meaning depends on
 * filterMode. In mode 1 the first filter matches a test type and the second matches a tag, and
 * missions tagged with the common string always pass the second level. In modes 2 and 3 the first
 * filter matches a province and the second a test type. The "all" string skips a level. Results go
 * through the inherited setItems, and binding then picks a price badge, a type label and a themed
 * background from the mission's state and exam name.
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
import com.landelia.fundqualification.model.UserSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * 任务列表适配器
 */

public final class MissionListAdapter extends HeaderAdapter {

    /**
     * Localized exam-type names and the "all" label. They are static, so each new adapter
     * overwrites them for every instance using its own context.
     */
    private static String certificationType;
    private static String recruitmentType;
    private static String specialType;
    private static String allType;

    private List missions;
    private List filteredMissions;

    /**
     * Values 1, 2 and 3 choose a filter scheme. Any other value makes filterMissions do nothing.
     */
    private int filterMode;

    public MissionListAdapter(Context context) {
        super(context);
        this.filteredMissions = new ArrayList();

        this.certificationType = context.getString(R.string.teacher_certification);
        this.recruitmentType = context.getString(R.string.teacher_recruitment);
        this.specialType = context.getString(R.string.teacher_special);
        this.allType = context.getString(R.string.all);
    }

    public final void setFilterMode(int filterMode) {
        this.filterMode = filterMode;
    }

    public final void filterMissions(String filter1, String filter2) {
        switch (filterMode) {
            case 1:
                if (missions != null) {
                    // If either filter is null, the current items are set again unchanged and no
                    // filtering happens.
                    if (filter1 == null || filter2 == null) {
                        setItems(items);
                        return;
                    }

                    // Filtering works in place on one reused list. The first level copies or
                    // selects from missions, then the second level removes entries through the
                    // iterator, which avoids ConcurrentModificationException.
                    filteredMissions.clear();
                    if (filter1.equals(allType)) {
                        filteredMissions.addAll(missions);
                    } else {
                        for (Iterator iterator = missions.iterator(); iterator.hasNext(); ) {
                            ExamInfo exam = (ExamInfo) iterator.next();
                            if (Arrays.asList(exam.getTestTypes()).contains(filter1)) {
                                filteredMissions.add(exam);
                            }
                        }
                    }

                    if (!filter2.equals(allType)) {
                        for (Iterator iterator = filteredMissions.iterator(); iterator.hasNext(); ) {
                            ExamInfo course = (ExamInfo) iterator.next();
                            // Example: with filter2 "X", a mission tagged ["Y", common] stays and
                            // one tagged ["Y"] is removed.
                            if (!Arrays.asList(course.getTags()).contains(filter2) &&
                                    !Arrays.asList(course.getTags()).contains(context.getString(R.string.common))) {
                                iterator.remove();
                            }
                        }
                    }

                    setItems(filteredMissions);
                }
                return;
            // Modes 2 and 3 share the same province-then-test-type scheme.
            case 2:
            case 3:
                if (missions != null) {
                    if (filter1 == null || filter2 == null) {
                        setItems(items);
                        return;
                    }

                    filteredMissions.clear();
                    if (filter1.equals(allType)) {
                        filteredMissions.addAll(missions);
                    } else {
                        for (Iterator iterator = missions.iterator(); iterator.hasNext(); ) {
                            ExamInfo exam = (ExamInfo) iterator.next();
                            // getProvinces gives an array, and Arrays.asList wraps it for the
                            // contains check.
                            if (Arrays.asList(exam.getProvinces()).contains(filter1)) {
                                filteredMissions.add(exam);
                            }
                        }
                    }

                    if (!filter2.equals(allType)) {
                        for (Iterator iterator = filteredMissions.iterator(); iterator.hasNext(); ) {
                            ExamInfo exam = (ExamInfo) iterator.next();
                            if (!Arrays.asList(exam.getTestTypes()).contains(filter2)) {
                                iterator.remove();
                            }
                        }
                    }

                    setItems(filteredMissions);
                }
                return;
        }
    }

    public final void setMissions(List missions) {
        this.missions = missions;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MissionViewHolder(this, LayoutInflater.from(context).inflate(R.layout.item_mission_list, parent, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MissionViewHolder itemHolder = (MissionViewHolder) holder;
        TypedValue typedValue = new TypedValue();
        ExamInfo missionInfo = (ExamInfo) items.get(position);
        itemHolder.titleText.setText(missionInfo.getName());
        // Priority order: already added beats price. A price of 0 or less shows "free" with no
        // icon.
        if (UserSession.getInstance().hasPosition(missionInfo.getId())) {
            context.getTheme().resolveAttribute(R.attr.iconMissionAdded, typedValue, true);
            // The icon comes from a theme attribute, so each theme can supply its own drawable.
            itemHolder.priceText.setCompoundDrawablesWithIntrinsicBounds(typedValue.resourceId, 0, 0, 0);
            itemHolder.priceText.setText(context.getString(R.string.added));
        } else if (missionInfo.getPrice() > 0) {
            itemHolder.priceText.setText(String.valueOf(missionInfo.getPrice()));
            context.getTheme().resolveAttribute(R.attr.iconDiamond, typedValue, true);
            itemHolder.priceText.setCompoundDrawablesWithIntrinsicBounds(typedValue.resourceId, 0, 0, 0);
        } else {
            itemHolder.priceText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            itemHolder.priceText.setText(context.getString(R.string.free));
        }
        itemHolder.peopleText.setText(context.getString(R.string.mission_people_number, missionInfo.getPeopleText()));
        // The exam name is compared against the strings cached in the constructor. An unmatched
        // exam clears the label and sets resource 0.
        if (missionInfo.getExam().equals(certificationType)) {
            itemHolder.typeText.setText(R.string.kaozheng);
            context.getTheme().resolveAttribute(R.attr.bgTeacherCertification, typedValue, true);
        } else if (missionInfo.getExam().equals(recruitmentType)) {
            itemHolder.typeText.setText(R.string.kaobian);
            context.getTheme().resolveAttribute(R.attr.bgTeacherRecruitment, typedValue, true);
        } else if (missionInfo.getExam().equals(specialType)) {
            itemHolder.typeText.setText(R.string.tegang);
            context.getTheme().resolveAttribute(R.attr.bgTeacherSpecial, typedValue, true);
        } else {
            itemHolder.typeText.setText("");
            typedValue.resourceId = 0;
        }
        // A resource id of 0 removes the background, so unmatched exams show none.
        itemHolder.contentLayout.setBackgroundResource(typedValue.resourceId);
        // Types up to 2 hide the extra label, and any higher type shows it.
        if (missionInfo.getType() <= 2) {
            itemHolder.unknownText.setVisibility(View.GONE);
        } else {
            itemHolder.unknownText.setVisibility(View.VISIBLE);
        }
        // The tag lets the shared click listener get this holder back from the row.
        itemHolder.rootView.setTag(itemHolder);
    }
}
