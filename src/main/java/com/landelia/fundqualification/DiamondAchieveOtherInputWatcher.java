/*
 * Records in companyFilled whether the company input has non-blank text, and enables submit only
 * if nameFilled is also set. Together the two watchers turn the button on once both fields are
 * filled, whichever comes last, and off when either is blanked.
 */
package com.landelia.fundqualification;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 钻石兑换：第二个输入框内容变化监听
 */
final class DiamondAchieveOtherInputWatcher implements TextWatcher {
    private DiamondAchieveActivity activity;

    DiamondAchieveOtherInputWatcher(DiamondAchieveActivity activity) {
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
        if (!activity.companyInput.getText().toString().trim().equals("")) {
            activity.companyFilled = true;
            if (activity.nameFilled) {
                activity.submitButton.setEnabled(true);
            }
        }
        else {
            activity.companyFilled = false;
            activity.submitButton.setEnabled(false);
        }
    }
}
