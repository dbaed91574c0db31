/*
 * Keeps submitting true while the phone input holds a valid number and mirrors it into submit once
 * phoneFilled is set by the count watcher; a blank phone clears submitting and disables submit.
 * Together the two watchers enable submit only with a count entered and an 11-character phone.
 */
package com.landelia.fundqualification;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 钻石赠送输入手机号码监听
 */
final class DiamondForwardPhoneWatcher implements TextWatcher {
    private DiamondForwardActivity activity;

    DiamondForwardPhoneWatcher(DiamondForwardActivity activity) {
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
        if (!activity.phoneInput.getText().toString().trim().equals("")) {
            // submitting is true at exactly 11 trimmed characters.
            activity.submitting = activity.phoneInput.getText().toString().trim().length() == 11;
            // If phoneFilled is false the button is left as it was; for example, ten characters
            // typed before any count leave it disabled.
            if (activity.phoneFilled) {
                activity.submitButton.setEnabled(activity.submitting);
            }
        }
        else {
            activity.submitting = false;
            activity.submitButton.setEnabled(false);
        }
    }
}
