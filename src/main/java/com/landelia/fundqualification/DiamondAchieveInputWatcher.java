/*
 * Records in nameFilled whether the name input has non-blank text, and enables submit only when
 * DiamondAchieveOtherInputWatcher has also set companyFilled. Clearing the name disables submit at
 * once.
 */
package com.landelia.fundqualification;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 钻石兑换：第一个输入框内容变化监听
 */
final class DiamondAchieveInputWatcher implements TextWatcher {
    private DiamondAchieveActivity activity;

    DiamondAchieveInputWatcher(DiamondAchieveActivity activity) {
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
        if (!activity.nameInput.getText().toString().trim().equals("")) {
            activity.nameFilled = true;
            if (activity.companyFilled) {
                activity.submitButton.setEnabled(true);
            }
        }
        else {
            activity.nameFilled = false;
            activity.submitButton.setEnabled(false);
        }
    }
}
