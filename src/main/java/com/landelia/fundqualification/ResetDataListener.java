/*
 * On confirmation, resets app data through AppUtils and then refreshes the cache size the setting
 * activity shows. The refresh must follow the reset so that it shows the result.
 */
package com.landelia.fundqualification;

import android.content.DialogInterface;

import com.landelia.fundqualification.util.AppUtils;

final class ResetDataListener implements DialogInterface.OnClickListener {
	private SettingActivity activity;

	ResetDataListener(SettingActivity settingActivity) {
		this.activity = settingActivity;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		AppUtils.getInstance().resetData(true);
		this.activity.updateCacheSize();
	}
}
