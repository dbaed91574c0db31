/*
 * Backs an expandable list of courses and their videos, with multi-select for deletion. groups
 * holds one CourseProgress per course, and childLists holds that course's FileAttributes list at
 * the same index. The selection lives in two package-visible sets, which GroupCheckChangeListener,
 * ChildCheckChangeListener and DeleteVideosTask read and change directly. Binding restores
 * checkbox state from these sets with the listener detached. toggleSelectAll and deleteSelected
 * act on the same sets for the activity.
 */
package com.landelia.fundqualification.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.landelia.fundqualification.R;
import com.landelia.fundqualification.model.CourseProgress;
import com.landelia.fundqualification.model.FileAttributes;

import java.text.DecimalFormat;
import java.util.HashSet;
import java.util.List;

public final class VideoExpandableAdapter extends BaseExpandableListAdapter {
	Context context;
	List groups;
	List childLists;
	/**
	 * Summed once in the constructor from all child lists; the select-all checks compare
	 * selectedChildren's size against it.
	 */
	int totalChildCount = 0;
	/**
	 * Holds Integer group indexes, not group objects.
	 */
	HashSet selectedGroups;
	HashSet selectedChildren;

	private LayoutInflater inflater;

	private CompoundButton.OnCheckedChangeListener groupCheckListener = new GroupCheckChangeListener(this);

	private CompoundButton.OnCheckedChangeListener childCheckListener = new ChildCheckChangeListener(this);

	public VideoExpandableAdapter(Context context, List groups, List childLists) {
		this.context = context;
		this.groups = groups;
		this.childLists = childLists;
		for (List childList : (List<List>) this.childLists) {
			totalChildCount += childList.size();
		}

		this.selectedGroups = new HashSet();
		this.selectedChildren = new HashSet();

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * If every video is selected, both sets are cleared and false is returned. Otherwise every
	 * file and group index is added and true is returned; e.g. with 3 of 5 selected, all 5 become
	 * selected.
	 */
	public boolean toggleSelectAll() {
		boolean flag;
		if (selectedChildren.size() == totalChildCount) {
			selectedChildren.clear();
			selectedGroups.clear();
			flag = false;
		} else {
			for (int i = 0; i < childLists.size(); i++) {
				List list = (List) childLists.get(i);
				selectedChildren.addAll(list);
				selectedGroups.add(i);
			}

			flag = true;

		}

		notifyDataSetChanged();

		return flag;
	}

	public void deleteSelected() {
		// Removal and the clearing of both sets happen in DeleteVideosTask when it finishes.
		new DeleteVideosTask(this).execute(new HashSet[]{selectedChildren});
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		Object obj = null;
		// A bad group or child position is caught and printed, and null is returned.
		try {
			obj = ((List) childLists.get(groupPosition)).get(childPosition);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return obj;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// IDs are just positions, which hasStableIds reports as stable.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder;
		if (convertView == null) {
			holder = new ChildViewHolder();
			convertView = inflater.inflate(R.layout.item_video_management, parent, false);
			holder.nameView = (TextView) convertView.findViewById(R.id.video_name);
			holder.sizeView = (TextView) convertView.findViewById(R.id.video_size);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
			convertView.setTag(holder);

		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		try {
			FileAttributes file = (FileAttributes) ((List) childLists.get(groupPosition)).get(childPosition);
			holder.nameView.setText(null);
			DecimalFormat decimalFormat = new DecimalFormat("0.00");
			holder.sizeView.setText(decimalFormat.format(0.0D) + " MB");

			// These tags carry the group position and file that ChildCheckChangeListener reads.
			holder.checkBox.setTag(R.id.tag_group_position, groupPosition);
			holder.checkBox.setTag(R.id.tag_video, file);
			// Detaching the listener before setChecked stops the restore of a recycled checkbox
			// from firing it and changing the selection; it is reattached afterward.
			holder.checkBox.setOnCheckedChangeListener(null);
			holder.checkBox.setChecked(selectedChildren.contains(file));
			holder.checkBox.setOnCheckedChangeListener(childCheckListener);
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int count = 0;

		// Returns 0 when childLists or that group's entry is null.
		if (childLists != null && childLists.get(groupPosition) != null) {
			count = ((List) childLists.get(groupPosition)).size();
		}

		return count;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		int count = 0;
		if (groups != null) {
			count = groups.size();
		}
		return count;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		TypedValue value;
		value = new TypedValue();
		if (convertView == null) {
			holder = new GroupViewHolder();
			convertView = inflater.inflate(R.layout.item_video_management_course, parent, false);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
			holder.nameView = (TextView) convertView.findViewById(R.id.course_name);
			holder.arrowView = (ImageView) convertView.findViewById(R.id.arrow);
			convertView.setTag(holder);

		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}

		try {
			holder.checkBox.setTag(groupPosition);
			// As for children, the listener is detached while the group's checked state is
			// restored from selectedGroups.
			holder.checkBox.setOnCheckedChangeListener(null);
			holder.checkBox.setChecked(selectedGroups.contains(groupPosition));
			holder.checkBox.setOnCheckedChangeListener(groupCheckListener);

			CourseProgress progress = (CourseProgress) groups.get(groupPosition);
			holder.nameView.setText(progress.getName());
			int arrowId = 0;

			// Collapsed rows show the iconHomeAddMoreOpen theme drawable, and expanded rows show
			// iconHomeAddMoreClose.
			if (!isExpanded) {
				context.getTheme().resolveAttribute(R.attr.iconHomeAddMoreOpen, value, true);
				arrowId = value.resourceId;
				holder.arrowView.setImageResource(arrowId);
			} else {
				context.getTheme().resolveAttribute(R.attr.iconHomeAddMoreClose, value, true);
				arrowId = value.resourceId;
				holder.arrowView.setImageResource(arrowId);
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
