/*
 * Confirms voice verification by sending the stored phone number, with voice set to 1, through the
 * activity's sendRequest under the request code given at construction.
 */
package com.landelia.fundqualification;

import android.content.DialogInterface;

import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

final class VoiceVerifyListener implements DialogInterface.OnClickListener {
	private BaseActivity activity;
	/**
	 * Requested phone number.
	 */
	private String phone;
	private int requestCode;

	VoiceVerifyListener(BaseActivity baseActivity, String phoneNumber, int theRequestCode) {
		this.activity = baseActivity;
		this.phone = phoneNumber;
		this.requestCode = theRequestCode;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		MobclickAgent.onEvent(this.activity, "VoiceVerifyYes");
		JSONObject json = new JSONObject();
		try {
			json.put("phone", this.phone);
			json.put("voice", 1);
			this.activity.sendRequest(json, this.requestCode);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
	}
}
