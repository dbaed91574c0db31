/*
 * Starts a login attempt when the action id is the keyboard's Done or equals the login button id.
 * Only those actions are consumed, so any other action keeps its default handling.
 */
package com.landelia.fundqualification;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class LoginEditorActionListener implements TextView.OnEditorActionListener {

    private LoginActivity activity;

    LoginEditorActionListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
        boolean result = false;
        if (id == R.id.button_login || id == EditorInfo.IME_ACTION_DONE) {
            activity.attemptLogin();
            result = true;
        }
        return result;
    }
}
