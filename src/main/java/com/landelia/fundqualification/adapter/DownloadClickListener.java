/*
 * Handles a lesson row's download button: it logs an analytics event, reads the row position from
 * the button tag set in onBindViewHolder, and passes that session, -1 and the position to
 * LessonListActivity.enterClassroomAt. It then refreshes the list, so the adapter's context must
 * be that activity.
 */
package com.landelia.fundqualification.adapter;

import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.landelia.fundqualification.LessonListActivity;
import com.landelia.fundqualification.model.LiveSession;

final class DownloadClickListener implements View.OnClickListener {

	private LessonGroupAdapter adapter;

	DownloadClickListener(LessonGroupAdapter adapter) {
		this.adapter = adapter;
	}


	@Override
	public void onClick(View view) {
		MobclickAgent.onEvent(adapter.context, "DownloadVideoButton");
		int position = (int) view.getTag();
		LiveSession item = (LiveSession) adapter.getItemAt(position);
		((LessonListActivity) adapter.context).enterClassroomAt(item, -1, position);

		adapter.notifyDataSetChanged();
	}
}
