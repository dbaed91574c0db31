/*
 * Keeps the login button enabled only while both the phone and password fields are non-empty;
 * whitespace counts as content here. Every change re-reads both fields from the activity, so one
 * watcher can serve both inputs.
 */
package com.landelia.fundqualification;

import android.text.Editable;
import android.text.TextWatcher;

final class LoginInputWatcher implements TextWatcher {

    private LoginActivity activity;

    LoginInputWatcher(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (activity.phoneInput.getText().length() > 0 && activity.passwordInput.getText().length() > 0)
            activity.findViewById(R.id.button_login).setEnabled(true);
        else
            activity.findViewById(R.id.button_login).setEnabled(false);
    }
}
