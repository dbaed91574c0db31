/*
 * On confirming the logout, records an analytics event and sends the setting activity to the tour
 * screen through goToTour.
 */
package com.landelia.fundqualification;

import android.content.DialogInterface;

import com.umeng.analytics.MobclickAgent;

final class LogoutListener implements DialogInterface.OnClickListener {
	private SettingActivity activity;

	LogoutListener(SettingActivity settingActivity) {
		this.activity = settingActivity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		MobclickAgent.onEvent(this.activity, "LogoutYes");
		this.activity.goToTour();
	}
}
