package com.landelia.fundqualification;

import android.content.DialogInterface;

/**
 * OK of the server-maintenance prompt: closes the screen, as the server cannot serve it now.
 */
final class RetryDialogListener implements DialogInterface.OnClickListener {
	private BaseActivity activity;

	RetryDialogListener(BaseActivity baseActivity) {
		this.activity = baseActivity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.activity.finish();
	}
}
