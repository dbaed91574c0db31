/*
 * Edits the user's nickname and saves it to the server. The field starts with the session
 * username. Saving sends request code 108 with the trimmed name and the session token. When the
 * 108 response arrives, the session is updated, a toast is shown, and the activity finishes with
 * RESULT_OK.
 */
package com.landelia.fundqualification;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request;
import com.umeng.analytics.MobclickAgent;
import com.landelia.fundqualification.model.UserSession;

import org.json.JSONObject;

public class ChangeNameActivity extends BaseActivity {

	private EditText nicknameEdit;
	/**
	 * Holds the value that was submitted, so the response handler stores what was sent rather than
	 * what the field holds now.
	 */
	private String username;
	Button saveButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_name);
		initTitleBar();
		enableHomeUp();

		nicknameEdit = (EditText) findViewById(R.id.change_nickname);
		saveButton = (Button) findViewById(R.id.button_save);
		nicknameEdit.setText(UserSession.getInstance().getUsername());
		// Names of 12 characters or fewer get the cursor at the end. Longer ones get it at index
		// 11.
		if (UserSession.getInstance().getUsername().length() <= 12) {
			nicknameEdit.setSelection(UserSession.getInstance().getUsername().length());
		} else {
			nicknameEdit.setSelection(11);
		}
		nicknameEdit.setOnEditorActionListener(new NameEditorActionListener(this));
		nicknameEdit.addTextChangedListener(new NameTextWatcher(this));
	}

	@Override
	public void onResponse(Request request, Object response) {
		handleResponse(request, (JSONObject) response);
	}

	/**
	 * Only code 108 is acted on here. Other codes get just the base class handling.
	 */
	@Override
	public final void handleResponse(Request request, JSONObject response) {
		super.handleResponse(request, response);
		switch (request.getCode()) {
		case 108:
			UserSession.getInstance().setUsername(username);
			showToast(R.string.user_info_change_success);
			setResult(RESULT_OK);
			finish();
			break;
		default:
			break;
		}
	}

	public final void submitName() {
		try {
			username = nicknameEdit.getText().toString().trim();
			JSONObject object = new JSONObject();
			JSONObject userObject = new JSONObject();
			userObject.put("username", username);
			// The request body nests the name as {"user": {"username": ...}} next to the top-level
			// token.
			object.put("user", userObject);
			object.put("token", UserSession.getInstance().getToken());
			sendRequest(object, 108);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.button_save:
			MobclickAgent.onEvent(this, "SubmitUserName");
			submitName();
			break;
		default:
			break;
		}
	}
}
