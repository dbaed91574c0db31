/*
 * Enables the next button as soon as the SMS code field holds any text.
 */
package com.landelia.fundqualification;

import android.text.Editable;
import android.text.TextWatcher;

final class SmsCodeWatcher implements TextWatcher {

    private RegisterSmsVerifyActivity activity;


    /**
     * Constructor
     */
    SmsCodeWatcher(RegisterSmsVerifyActivity activity) {
        this.activity = activity;
    }


    @Override
    public final void beforeTextChanged(final CharSequence s, final int start, final int count,
            final int after) {
    }

    @Override
    public final void onTextChanged(final CharSequence s, final int start, final int before,
                              final int count) {
    }

    @Override
    public final void afterTextChanged(final Editable editable) {
        // No length or format is checked here. One character enables the button, and clearing the
        // field disables it.
        activity.findViewById(R.id.button_next).setEnabled(editable.length() != 0);
    }
}
