/*
 * Feeds a two-level expandable list of a mission's chapters: each group row shows a chapter name,
 * an expand icon and a lock view, and each child row is itself a nested expandable list driven by
 * a new ExerciseBookAdapter for one level. The chapter list and mission id come from the mission
 * at construction, and the id is passed down to every nested adapter. Colors and icons are
 * resolved from theme attributes on each bind, so rows follow the current theme.
 */
package com.landelia.fundqualification.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.landelia.fundqualification.R;
import com.landelia.fundqualification.model.ExamInfo;
import com.landelia.fundqualification.model.LevelGroup;
import com.landelia.fundqualification.model.LevelInfo;

import java.util.List;

public final class ChapterExpandableAdapter extends BaseExpandableListAdapter {
    /**
     * Chapter groups from the mission; elements are cast to LevelGroup, and a null list counts as
     * zero groups.
     */
    private List groups;
    private LayoutInflater inflater;
    /**
     * Package-visible so the group-click listener can reach the activity that shows its prompt.
     */
    Context context;
    private int missionId;
    /**
     * One listener instance is set on every nested list built in getChildView.
     */
    private ExpandableListView.OnGroupClickListener groupClickListener = new GroupClickListener(this);

    /**
     * @param mission Mission with chapters.
     */
    public ChapterExpandableAdapter(Context context, ExamInfo mission) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.groups = mission.getChapters();
        this.missionId = mission.getId();
    }

    @Override
    public final Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public final long getChildId(int groupPosition, int childPosition) {
        return (long) childPosition;
    }

    @Override
    public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        int questionStatsSize = 0;
        // The child position indexes the group's level list directly, so it must be below that
        // list's size.
        LevelGroup group = (LevelGroup) this.groups.get(groupPosition);
        LevelInfo level = (LevelInfo) group.getLevels().get(childPosition);
        if (level.getTypeStats() != null) {
            questionStatsSize = level.getTypeStats().length();
        }
        FixedHeightExpandableListView view;
        if (convertView == null || !Integer.valueOf(questionStatsSize).equals(convertView.getTag())) {
            // The stats count is passed only when a new view is built. A recycled convertView is
            // reused only when the count stored in its tag matches the current level's count.
            view = new FixedHeightExpandableListView(this, this.context, questionStatsSize);
            view.setTag(questionStatsSize);
        } else {
            view = (FixedHeightExpandableListView) convertView;
        }
        // A fresh adapter is built on every bind, even for a reused view, so the nested list
        // always reflects the current level and isLastChild.
        ExerciseBookAdapter adapter = new ExerciseBookAdapter(this.context, level, this.missionId, group.getId(), isLastChild);
        view.setAdapter(adapter);
        view.setGroupIndicator(null);
        view.setDivider(null);
        // Use the theme's selectable background as selector
        TypedValue value = new TypedValue();
        this.context.getTheme().resolveAttribute(R.attr.selectableItemBackground, value, true);
        view.setSelector(value.resourceId);
        view.setOnGroupClickListener(this.groupClickListener);
        adapter.notifyDataSetChanged();
        // A selected level opens the first group of its nested list right after binding.
        if (level.isSelected()) {
            view.expandGroup(0);
        }
        return view;
    }

    @Override
    public final int getChildrenCount(int groupPosition) {
        // Reports one fewer than the group's level count, so a group with 3 levels yields 2 child
        // rows.
        return ((LevelGroup) this.groups.get(groupPosition)).getLevels().size() - 1;
    }

    @Override
    public final Object getGroup(int groupPosition) {
        return this.groups.get(groupPosition);
    }

    @Override
    public final int getGroupCount() {
        return this.groups != null ? this.groups.size() : 0;
    }

    @Override
    public final long getGroupId(int groupPosition) {
        return (long) groupPosition;
    }

    @Override
    public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TypedValue typedValue = new TypedValue();
        // Inflation and view lookups happen only for a new row; the green circle icon background
        // is set once here because it does not vary by group.
        if (convertView == null) {
            AboutItemHolder holder = new AboutItemHolder(this);
            convertView = this.inflater.inflate(R.layout.item_exercise_chapter, parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.name);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            this.context.getTheme().resolveAttribute(R.attr.bgShapeThemeGreenSolidCircle, typedValue, true);
            holder.icon.setBackgroundResource(typedValue.resourceId);
            holder.background = convertView.findViewById(R.id.under_line);
            holder.separator = convertView.findViewById(R.id.locked);
            convertView.setTag(holder);
        }
        // Any failure while binding is printed, and the row is still returned as inflated or
        // recycled.
        try {
            AboutItemHolder holder2 = (AboutItemHolder) convertView.getTag();
            LevelGroup group = (LevelGroup) this.groups.get(groupPosition);
            // A positive last-passed index gives the title color and hides the lock view; zero or
            // below gives the level color and shows it.
            if (group.getLastPassedIndex() > 0) {
                this.context.getTheme().resolveAttribute(R.attr.textColorTitle, typedValue, true);
                holder2.separator.setVisibility(View.GONE);
            } else {
                this.context.getTheme().resolveAttribute(R.attr.textColorLevel, typedValue, true);
                holder2.separator.setVisibility(View.VISIBLE);
            }
            holder2.title.setText(group.getName());
            // typedValue still holds the color chosen above; the icon lookups below overwrite it,
            // so this line must stay before them.
            holder2.title.setTextColor(ContextCompat.getColor(this.context, typedValue.resourceId));
            // Collapsed rows show the plus icon and hide the underline; expanded rows show the
            // minus icon and the underline.
            if (!isExpanded) {
                this.context.getTheme().resolveAttribute(R.attr.iconClickPlus, typedValue, true);
                holder2.icon.setImageResource(typedValue.resourceId);
                holder2.background.setVisibility(View.GONE);
            } else {
                this.context.getTheme().resolveAttribute(R.attr.iconClickMinus, typedValue, true);
                holder2.icon.setImageResource(typedValue.resourceId);
                holder2.background.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    @Override
    public final boolean hasStableIds() {
        return true;
    }

    @Override
    public final boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
