/*
 * Applies the night mode switch: saves the choice, applies the theme to the setting activity and
 * rebuilds its screen.
 */
package com.landelia.fundqualification;

import android.os.Build;
import android.widget.CompoundButton;

import com.umeng.analytics.MobclickAgent;
import com.landelia.fundqualification.util.AppUtils;

final class SettingNightModeListener implements CompoundButton.OnCheckedChangeListener {
	private SettingActivity activity;

	SettingNightModeListener(SettingActivity settingActivity) {
		this.activity = settingActivity;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		AppUtils.getInstance().setNightMode(isChecked);
		if (isChecked)
			MobclickAgent.onEvent(this.activity, "Set night mode");
		this.activity.applyTheme(isChecked);

		// From Lollipop on, the views are rebuilt in place; older versions recreate the whole
		// activity.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			this.activity.initView();
			this.activity.loadTitleFromManifest();
		} else
			this.activity.recreate();
	}
}
