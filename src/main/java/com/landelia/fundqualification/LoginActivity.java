/*
 * Checks a phone number and password, then sends them as login request code 0. A successful reply
 * saves the user info into UserSession and opens HomeActivity in a cleared task. Both fields share
 * one TextWatcher, and the password field also gets an editor action listener. Both are built with
 * this activity.
 */
package com.landelia.fundqualification;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.volley.Request;
import com.umeng.analytics.MobclickAgent;
import com.landelia.fundqualification.model.UserSession;
import com.landelia.fundqualification.service.CodedJsonObjectRequest;
import com.landelia.fundqualification.util.RequestManager;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {


    EditText phoneInput, passwordInput;

    private TextWatcher textWatcher = new LoginInputWatcher(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initTitleBar();
        enableHomeUp();
        phoneInput = (EditText) findViewById(R.id.username);
        phoneInput.addTextChangedListener(textWatcher);
        passwordInput = (EditText) findViewById(R.id.password);
        passwordInput.addTextChangedListener(textWatcher);
        passwordInput.setOnEditorActionListener(new LoginEditorActionListener(this));
    }

    public final void attemptLogin() {
        phoneInput.setError(null);
        passwordInput.setError(null);
        boolean cancel = false;
        View focusView = null;

        String phoneNumber = phoneInput.getText().toString();
        String password = passwordInput.getText().toString();
        // The password needs at least 5 characters and the phone number exactly 11. The phone is
        // checked second, so when both fail, for example "123" and "abcd", focus goes to the phone
        // field.
        if (!(password.length() > 4)) {
            passwordInput.setError(getString(R.string.error_password));
            focusView = passwordInput;
            cancel = true;
        }
        if (phoneNumber.length() != 11) {
            phoneInput.setError(getString(R.string.error_phone_number));
            focusView = phoneInput;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        } else {
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    INPUT_METHOD_SERVICE);
            // The keyboard is hidden before the request goes out and the loading indicator
            // appears.
            imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);

            JSONObject data = new JSONObject();
            try {
                data.put("phone", phoneNumber);
                data.put("password", password);
                CodedJsonObjectRequest request = new CodedJsonObjectRequest(
                        0,
                        data, this, this);
                RequestManager.getInstance().add(request);
                showLoading(request);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.forget_password: {
                MobclickAgent.onEvent(this, "ToForgetPassword");
                Intent forgetPasswordIntent = new Intent(this, RegisterPhoneNumberActivity.class);
                forgetPasswordIntent.putExtra("FORGET_PASSWORD", true);
                startActivity(forgetPasswordIntent);
                break;
            }
            case R.id.button_login:
                attemptLogin();
                break;
        }
    }

    @Override
    public void onResponse(Request request, Object result) {
        handleResponse(request, (JSONObject) result);
    }

    @Override
    public final void handleResponse(Request request, JSONObject result) {
        switch (request.getCode()) {
            case 0: {
                UserSession.getInstance().saveUserInfo(result);
                Intent intent = new Intent(this, HomeActivity.class);
                // NEW_TASK together with CLEAR_TASK removes the login screens from the back stack,
                // so Back from the home screen does not return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                break;
            }
        }
        super.handleResponse(request, result);
    }
}
