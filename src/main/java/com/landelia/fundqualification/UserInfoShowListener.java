/*
 * When the dialog it is set on is shown, refreshes the text colors of the activity's genderDialog.
 */
package com.landelia.fundqualification;

import android.content.DialogInterface;

final class UserInfoShowListener implements DialogInterface.OnShowListener {
	private UserInfoActivity activity;

	UserInfoShowListener(UserInfoActivity userInfoActivity) {
		this.activity = userInfoActivity;
	}

	@Override
	public final void onShow(DialogInterface dialogInterface) {
		this.activity.genderDialog.updateTextColors();
	}
}
