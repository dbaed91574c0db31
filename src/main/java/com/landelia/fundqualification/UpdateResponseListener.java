/*
 * Handles the version check response. It stores the parsed configuration through setAccount, then
 * compares the server's minimum and latest version codes with the installed one to show a forced
 * or an optional update dialog. For foreground requests the progress dialog is dismissed first,
 * and AboutActivity also receives the response.
 */
package com.landelia.fundqualification;

import com.android.volley.Request;
import com.android.volley.Response;
import com.landelia.fundqualification.model.VersionInfo;
import com.landelia.fundqualification.util.AppUtils;

import org.json.JSONObject;

final class UpdateResponseListener implements Response.Listener {
	private BaseActivity activity;

	UpdateResponseListener(BaseActivity baseActivity) {
		this.activity = baseActivity;
	}

	@Override
	public final void onResponse(Request request, Object json) {
		JSONObject response = (JSONObject) json;

		if (!request.isBackgroundRequest())
			this.activity.dismissProgress();

		JSONObject configuration = response.optJSONObject("configs");
		VersionInfo versionInfo = new VersionInfo();
		versionInfo.parse(configuration);
		AppUtils.getInstance().setAccount(versionInfo);

		int minVersion = versionInfo.getMinVersion();
		int newVersion = versionInfo.getCurrentVersion();
		String downloadUrl = versionInfo.getUrl();
		String versionName = versionInfo.getCurrentVersionName();
		String versionDescription = versionInfo.getDescription();
		int currentVersion = AppUtils.getInstance().getVersionCode();

		// A minimum above the installed code forces the update. With minimum 12, latest 13 and
		// installed 10, the dialog offers update or quit and passes false. Minimum 8 with latest
		// 12 gives the optional dialog, which passes true.
		if (minVersion > currentVersion)
			BaseActivity.showUpdateDialog(
				this.activity,
				this.activity.getResources().getString(R.string.force_update, versionName),
				versionDescription, R.string.update_dialog_positive, R.string.quit, false, downloadUrl);
		else if (newVersion > currentVersion)
			BaseActivity.showUpdateDialog(
				this.activity,
				this.activity.getResources().getString(R.string.dialog_update, versionName),
				versionDescription, R.string.update_dialog_positive, R.string.update_dialog_negative, true, downloadUrl);
		else if (this.activity.forceUpdate)
			this.activity.showToast(R.string.no_new_version);

		if (this.activity instanceof AboutActivity)
			this.activity.handleResponse(request, response);
	}
}
