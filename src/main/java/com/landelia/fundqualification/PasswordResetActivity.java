/*
 * Lets a user set a new password after phone verification. The phone number and code arrive as
 * intent extras, and the two entered passwords are checked locally. Request 4 then sends the
 * phone, code and password, and a successful response returns to the login screen and closes this
 * one.
 */
package com.landelia.fundqualification;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Request;

import org.json.JSONObject;

public class PasswordResetActivity extends BaseActivity {
    private EditText passwordEdit;
    private EditText repeatPasswordEdit;
    private String phoneNumber;
    private String code;
    private String password;
    private String repeatPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_reset);
        this.phoneNumber = getIntent().getStringExtra("PHONE_NUMBER");
        // PHONE_NUMBER and CODE are only read here and are sent unchanged with the request.
        this.code = getIntent().getStringExtra("CODE");
        initTitleBar();
        enableHomeUp();
        this.passwordEdit = (EditText) findViewById(R.id.edit_password);
        this.repeatPasswordEdit = (EditText) findViewById(R.id.edit_repeat_password);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_confirm:
                // Old errors are cleared first, so only the field that fails this attempt is
                // marked.
                this.passwordEdit.setError(null);
                this.repeatPasswordEdit.setError(null);
                this.password = this.passwordEdit.getText().toString();
                this.repeatPassword = this.repeatPasswordEdit.getText().toString();
                // Length is checked before the match, so a short pair that matches still fails
                // here. For example, "abc12" has 5 characters and is rejected.
                if (this.password.length() < 6) {
                    this.passwordEdit.setError(getString(R.string.error_password));
                    return;
                } else if (!this.repeatPassword.equals(this.password)) {
                    this.repeatPasswordEdit.setError(getString(R.string.error_password_different));
                    return;
                } else {
                    try {
                        JSONObject jsonParams = new JSONObject();
                        jsonParams.put("phone", this.phoneNumber);
                        jsonParams.put("code", this.code);
                        jsonParams.put("password", this.password);
                        sendRequest(jsonParams, 4);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
            default:
                return;
        }
    }

    @Override
    public final void handleResponse(Request request, JSONObject result) {
        Log.v(getClass().getSimpleName(), "Password reset successfully");
        super.handleResponse(request, result);
        // Only code 4 acts; the toast and the navigation run after the base handler.
        switch (request.getCode()) {
            case 4:
                showToast(R.string.password_reset_successful);
                Intent intent = new Intent(this, LoginActivity.class);
                // An existing login screen is reused and the activities above it are closed.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // Closes this screen whether the login screen was reused from the stack or newly
                // created.
                finish();
                return;
            default:
                return;
        }
    }

    @Override
    public void onResponse(Request request, Object result) {
        handleResponse(request, (JSONObject) result);
    }
}
