/*
 * Accepts an update from the dialog by starting the download from the given URL.
 */
package com.landelia.fundqualification;

import android.content.DialogInterface;

final class UpdateDialogClickListener implements DialogInterface.OnClickListener {
	private BaseActivity updateActivity;
	private boolean forced;
	private String downloadUrl;

	UpdateDialogClickListener(BaseActivity baseActivity, boolean anOptionalUpdate, String url) {
		super();

		this.updateActivity = baseActivity;
		this.forced = anOptionalUpdate;
		this.downloadUrl = url;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Download progress is shown only when forced is false, but the download starts either
		// way.
		if (!this.forced)
			BaseActivity.showDownloadProgress(this.updateActivity);
		BaseActivity.downloadUpdate(this.updateActivity, this.downloadUrl);
	}
}
