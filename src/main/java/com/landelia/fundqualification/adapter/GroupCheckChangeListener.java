/*
 * Applies a course checkbox change to every video in that group: checking adds the group index and
 * all its files to the adapter's selection sets, and unchecking removes them. It then sets the
 * activity's select-all state by comparing the selected count with totalChildCount. Finally it
 * refreshes the list so the child checkboxes redraw, and enables delete only while at least one
 * file is selected.
 */
package com.landelia.fundqualification.adapter;

import android.widget.CompoundButton;

import com.landelia.fundqualification.VideoManagementActivity;
import com.landelia.fundqualification.model.FileAttributes;

import java.util.List;

final class GroupCheckChangeListener implements CompoundButton.OnCheckedChangeListener {
	private VideoExpandableAdapter adapter;

	GroupCheckChangeListener(VideoExpandableAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The Integer tag comes from getGroupView; selectedGroups is a HashSet, so remove works by
		// value.
		int groupPosition = (Integer) buttonView.getTag();
		if (isChecked) {
			this.adapter.selectedGroups.add(groupPosition);
		} else {
			adapter.selectedGroups.remove(groupPosition);
		}

		List list = (List) this.adapter.childLists.get(groupPosition);
		for (FileAttributes file : (List<FileAttributes>) list) {
			if (isChecked) {
				this.adapter.selectedChildren.add(file);
			} else {
				adapter.selectedChildren.remove(file);
			}
		}

		if (this.adapter.selectedChildren.size() == this.adapter.totalChildCount) {
			((VideoManagementActivity) adapter.context).setSelectAllState(true);
		} else {
			((VideoManagementActivity) adapter.context).setSelectAllState(false);
		}

		this.adapter.notifyDataSetChanged();

		((VideoManagementActivity) adapter.context).setDeleteEnabled(this.adapter.selectedChildren.size() > 0);
	}
}
