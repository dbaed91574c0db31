/*
 * Keeps the video adapter's selection sets in step when one video checkbox changes, then pushes
 * the select-all and delete-button state to VideoManagementActivity. The file and group position
 * are read from the checkbox tags set in getChildView, so those tags must be present. Whether the
 * whole group counts as selected is recomputed by scanning that group's child list.
 */
package com.landelia.fundqualification.adapter;

import android.widget.CompoundButton;

import com.landelia.fundqualification.R;
import com.landelia.fundqualification.VideoManagementActivity;
import com.landelia.fundqualification.model.FileAttributes;

import java.util.Iterator;
import java.util.List;

final class ChildCheckChangeListener implements CompoundButton.OnCheckedChangeListener {
	private VideoExpandableAdapter adapter;

	ChildCheckChangeListener(VideoExpandableAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		FileAttributes file = (FileAttributes) buttonView.getTag(R.id.tag_video);
		int groupPosition = (Integer) buttonView.getTag(R.id.tag_group_position);
		if (isChecked) {
			adapter.selectedChildren.add(file);

			// totalChildCount is taken once at construction; equal sizes mean every video is
			// selected.
			if (this.adapter.selectedChildren.size() == this.adapter.totalChildCount) {
				((VideoManagementActivity) this.adapter.context).setSelectAllState(true);
			}

			// A group joins selectedGroups only when every child in it is selected, and the
			// refresh redraws its group checkbox.
			boolean allSelected = true;
			List list = (List) this.adapter.childLists.get(groupPosition);
			for (Iterator iterator = list.iterator(); iterator.hasNext();) {
				FileAttributes childFile = (FileAttributes) iterator.next();
				if (this.adapter.selectedChildren.contains(childFile)) {
					continue;
				}

				allSelected = false;
				break;
			}

			if (allSelected) {
				this.adapter.selectedGroups.add(groupPosition);
				this.adapter.notifyDataSetChanged();
			}

		} else {
			// Unchecking any child clears select-all and removes the group from selectedGroups if
			// it was there.
			adapter.selectedChildren.remove(file);

			((VideoManagementActivity) this.adapter.context).setSelectAllState(false);

			if (this.adapter.selectedGroups.contains(groupPosition)) {
				this.adapter.selectedGroups.remove(groupPosition);
				this.adapter.notifyDataSetChanged();
			}

		}

		((VideoManagementActivity) this.adapter.context).setDeleteEnabled(this.adapter.selectedChildren.size() > 0);
	}

}
