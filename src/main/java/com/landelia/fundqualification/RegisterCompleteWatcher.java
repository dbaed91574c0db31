/*
 * Enables the complete button only when the nickname has text and the password has at least six
 * characters.
 */
package com.landelia.fundqualification;

import android.text.Editable;
import android.text.TextWatcher;

final class RegisterCompleteWatcher implements TextWatcher {

    private RegisterCompleteActivity activity;


    /**
     * Constructor
     * @param activity activity
     */
    RegisterCompleteWatcher(RegisterCompleteActivity activity) {
        this.activity = activity;
    }


    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {

        // Both fields are read whichever one changed. A nickname "a" with password "abc12" (5
        // characters) keeps the button off, and "abc123" turns it on.
        if (activity.nickName.getText().length() <= 0 || activity.password.getText().length() < 6) {
            activity.findViewById(R.id.button_complete).setEnabled(false);
        } else {
            activity.findViewById(R.id.button_complete).setEnabled(true);
        }
    }
}
