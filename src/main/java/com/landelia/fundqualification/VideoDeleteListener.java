/*
 * Confirms deletion of the selected videos and sets the management activity's result to OK.
 */
package com.landelia.fundqualification;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.umeng.analytics.MobclickAgent;

final class VideoDeleteListener implements DialogInterface.OnClickListener {
	private VideoManagementActivity activity;

	VideoDeleteListener(VideoManagementActivity videoManagementActivity) {
		this.activity = videoManagementActivity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Without an adapter, nothing is deleted and the result is left unchanged.
		if (activity.adapter != null) {
			MobclickAgent.onEvent(this.activity, "DeleteSelectVideo");
			activity.adapter.deleteSelected();
			Intent intent = new Intent();
			this.activity.setResult(Activity.RESULT_OK, intent);
		}
	}
}
