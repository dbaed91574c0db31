/*
 * Dialog button handler that sends the user to the tour screen through the activity's goToTour.
 */
package com.landelia.fundqualification;

import android.content.DialogInterface;

final class UpdateDialogCancelListener implements DialogInterface.OnClickListener {
	private BaseActivity activity;

	UpdateDialogCancelListener(BaseActivity baseActivity) {
		this.activity = baseActivity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.activity.goToTour();
	}
}
