/*
 * Lets a signed-in user change their password. The three fields share one text watcher. Submit
 * validates the input in a fixed order, stopping at the first failure, and only then sends request
 * code 205. A 205 response shows a confirmation dialog whose listener decides what happens next.
 * The side title opens the phone-number screen in forgot-password mode.
 */
package com.landelia.fundqualification;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Request;
import com.umeng.analytics.MobclickAgent;
import com.landelia.fundqualification.model.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity {

	EditText oldPasswordEdit;
	EditText newPasswordEdit;
	EditText repeatPasswordEdit;
	private String oldPassword;
	private String newPassword;
	private String repeatPassword;

	/**
	 * A single watcher instance is attached to all three fields.
	 */
	private TextWatcher passwordWatcher = new ChangePasswordTextWatcher(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		initTitleBar();
		enableHomeUp();
		setSideTitleVisibility(View.VISIBLE);
		setSideTitleRes(R.string.forget_password);

		oldPasswordEdit = (EditText) findViewById(R.id.edit_old_password);
		newPasswordEdit = (EditText) findViewById(R.id.edit_new_password);
		repeatPasswordEdit = (EditText) findViewById(R.id.edit_repeat_password);
		oldPasswordEdit.addTextChangedListener(passwordWatcher);
		newPasswordEdit.addTextChangedListener(passwordWatcher);
		repeatPasswordEdit.addTextChangedListener(passwordWatcher);
	}

	@Override
	public void onResponse(Request request, Object response) {
		handleResponse(request, (JSONObject) response);
	}

	@Override
	public final void handleResponse(Request request, JSONObject response) {
		super.handleResponse(request, response);
		switch (request.getCode()) {
		// The success dialog has one confirm button and no second button.
		case 205:
			showOptionsDialog(R.string.modify_success, getString(R.string.modify_success_prompt), R.string.got_it, 0, new ChangePasswordDialogListener(this), null);
			break;
		default:
			break;
		}
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.side_text_title:
			MobclickAgent.onEvent(this, "ModifyPasswordForget");
			Intent intent = new Intent(this, RegisterPhoneNumberActivity.class);
			intent.putExtra("FORGET_PASSWORD", true);
			startActivity(intent);
			break;
		case R.id.cancel:
			MobclickAgent.onEvent(this, "ModifyPasswordCancel");
			finish();
			break;
		case R.id.button_submit:
			// Errors from an earlier attempt are cleared first, so at most one field shows an
			// error after this pass.
			oldPasswordEdit.setError(null);
			newPasswordEdit.setError(null);
			repeatPasswordEdit.setError(null);
			oldPassword = oldPasswordEdit.getText().toString();
			newPassword = newPasswordEdit.getText().toString();
			repeatPassword = repeatPasswordEdit.getText().toString();
			// Checks run in order and each break stops at the first failure: old length at least
			// 6, new length at least 6, repeat equal to new, and new different from old. For
			// example, old and new both "abc123" pass the first three checks and fail only the
			// last one, which shows a toast instead of a field error.
			if (oldPassword.length() < 6) {
				oldPasswordEdit.setError(getString(R.string.error_password));
				break;
			}
			if (newPassword.length() < 6) {
				newPasswordEdit.setError(getString(R.string.error_password));
				break;
			}
			if (!repeatPassword.equals(newPassword)) {
				repeatPasswordEdit.setError(getString(R.string.error_password_different));
				break;
			}
			if (oldPassword.equals(newPassword)) {
				showToast(R.string.password_must_different);
				break;
			}
			MobclickAgent.onEvent(this, "ModifyPasswordSubmit");
			JSONObject object = new JSONObject();
			try {
				object.put("token", UserSession.getInstance().getToken());
				object.put("old_password", oldPassword);
				object.put("new_password", newPassword);
			} catch (JSONException e) {
				e.printStackTrace();
				break;
			}
			sendRequest(object, 205);
			break;
		default:
			break;
		}
	}
}
