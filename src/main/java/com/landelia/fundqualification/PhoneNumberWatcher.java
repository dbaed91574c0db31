package com.landelia.fundqualification;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * TextWatcher for phone number field.
 */
final class PhoneNumberWatcher implements TextWatcher {

    /**
     * Enables the next button only when the field holds exactly 11 characters.
     */
    private RegisterPhoneNumberActivity activity;


    /**
     * Constructor.
     * @param activity activity.
     */
    PhoneNumberWatcher(RegisterPhoneNumberActivity activity) {
        this.activity = activity;
    }


    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

        // Do nothing
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {

        // Do nothing
    }

    @Override
    public final void afterTextChanged(Editable editable) {

        // Enable next button when text length is 11
        if (editable.length() == 11) {
            activity.findViewById(R.id.button_next).setEnabled(true);
        } else {
            activity.findViewById(R.id.button_next).setEnabled(false);
        }
    }
}
