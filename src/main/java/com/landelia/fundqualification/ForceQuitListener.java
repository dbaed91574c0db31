/*
 * Dialog button handler that either leaves the app for the home screen or only records that the
 * update was put off, depending on the flag given at construction.
 */
package com.landelia.fundqualification;

import android.content.DialogInterface;
import android.content.Intent;

import com.umeng.analytics.MobclickAgent;

final class ForceQuitListener implements DialogInterface.OnClickListener {
	private BaseActivity updateActivity;
	private boolean forced;

	ForceQuitListener(BaseActivity baseActivity, boolean anOptionalUpdate) {
		super();

		this.updateActivity = baseActivity;
		this.forced = anOptionalUpdate;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// With forced false, it opens the home screen as a new task and finishes the activity.
		if (!this.forced) {
			MobclickAgent.onEvent(this.updateActivity, "ForceQuit");
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.updateActivity.startActivity(intent);
			this.updateActivity.finish();
		} else
			MobclickAgent.onEvent(this.updateActivity, "UpdateLater");
	}
}
