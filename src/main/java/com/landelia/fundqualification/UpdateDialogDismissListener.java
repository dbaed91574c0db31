/*
 * Calls the activity's onSetup whenever the dialog it is set on is dismissed.
 */
package com.landelia.fundqualification;

import android.content.DialogInterface;

final class UpdateDialogDismissListener implements DialogInterface.OnDismissListener {
	private BaseActivity activity;

	UpdateDialogDismissListener(BaseActivity baseActivity) {
		this.activity = baseActivity;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		this.activity.onSetup();
	}
}
