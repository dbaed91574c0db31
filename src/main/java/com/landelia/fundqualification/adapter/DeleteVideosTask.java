/*
 * Runs video deletion as an AsyncTask wrapped in VideoManagementActivity's progress display:
 * onPreExecute shows it, and onPostExecute hides it and then prunes the adapter's data. Pruning
 * removes every selected file from its group's list. Groups left empty are dropped from both
 * groups and childLists so the two stay index-aligned. Both selection sets are then cleared, the
 * list is refreshed and the activity updates its space info.
 */
package com.landelia.fundqualification.adapter;

import android.os.AsyncTask;

import com.landelia.fundqualification.R;
import com.landelia.fundqualification.VideoManagementActivity;
import com.landelia.fundqualification.model.FileAttributes;

import java.util.List;

final class DeleteVideosTask extends AsyncTask {
	private VideoExpandableAdapter adapter;

	DeleteVideosTask(VideoExpandableAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		// doInBackground returns null, so the cast to Void succeeds.
		super.onPostExecute(((Void) result));

		((VideoManagementActivity) this.adapter.context).dismissProgress();

		// Drop the selected children, and any group left empty
		for (int i = 0; i < this.adapter.childLists.size(); i++) {
			List list = (List) this.adapter.childLists.get(i);
			for (int j = 0; j < list.size(); j++) {
				FileAttributes file = (FileAttributes) list.get(j);
				if (this.adapter.selectedChildren.contains(file)) {
					// remove(int) removes by index, and stepping j back keeps the element that
					// shifts into slot j from being skipped; e.g. [a,b,c] with a and b selected
					// leaves [c].
					list.remove(j);
					j--;
				}

			}

			// Removing the same index from groups keeps it aligned with childLists, and i steps
			// back for the same shifting reason.
			if (list.isEmpty()) {
				this.adapter.childLists.remove(i);
				this.adapter.groups.remove(i);
				i--;
			}
		}

		this.adapter.selectedChildren.clear();
		this.adapter.selectedGroups.clear();

		this.adapter.notifyDataSetChanged();

		((VideoManagementActivity) this.adapter.context).updateSpaceInfo();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		((VideoManagementActivity) this.adapter.context).showProgress(null, this.adapter.context.getString(R.string.deleting));
	}
}
