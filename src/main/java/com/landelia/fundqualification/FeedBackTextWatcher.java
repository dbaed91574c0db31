/*
 * Enables the submit button only while the feedback input holds something besides whitespace;
 * afterTextChanged is the only callback that acts. It reads the activity's input field rather than
 * the Editable passed in, so the check always uses the whole current text.
 */
package com.landelia.fundqualification;

import android.text.Editable;
import android.text.TextWatcher;

final class FeedBackTextWatcher implements TextWatcher {

    private FeedBackActivity activity;

    FeedBackTextWatcher(FeedBackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (!activity.feedbackInput.getText().toString().trim().equals(""))
            activity.findViewById(R.id.button_submit).setEnabled(true);
        else
            activity.findViewById(R.id.button_submit).setEnabled(false);
    }
}
