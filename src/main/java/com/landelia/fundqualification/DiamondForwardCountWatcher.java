/*
 * Parses the count typed in DiamondForwardActivity into crystals and sets phoneFilled while the
 * input is non-blank. Submit is enabled only if DiamondForwardPhoneWatcher has set submitting; a
 * blank count clears phoneFilled and disables submit.
 */
package com.landelia.fundqualification;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 钻石赠送：输入数量监听
 */
final class DiamondForwardCountWatcher implements TextWatcher {
    private DiamondForwardActivity activity;

    DiamondForwardCountWatcher(DiamondForwardActivity activity) {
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
        if (!activity.countInput.getText().toString().trim().equals("")) {
            activity.crystals = Integer.parseInt(activity.countInput.getText().toString().trim());
            if (activity.crystals > activity.diamondCount) {
                activity.crystals = activity.diamondCount;
                // Writing back the capped value fires this watcher again, and that second call
                // passes the check; with 300 diamonds, a typed 500 becomes 300.
                activity.countInput.setText(String.valueOf(activity.crystals));
            }
            activity.phoneFilled = true;
            if (activity.submitting) {
                activity.submitButton.setEnabled(true);
            }
        }
        else {
            activity.phoneFilled = false;
            activity.submitButton.setEnabled(false);
        }
    }
}
