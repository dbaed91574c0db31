/*
 * Checks the diamond count typed in DiamondConvertActivity and shows its money value. Submit is
 * enabled and the converted price shown only when the count is a multiple of 10 within both the
 * course's maximum crystal payment and the user's crystal balance. Every other case shows a price
 * of 0.0 and disables submit, and a number that fails a check also gets an error on the input.
 */
package com.landelia.fundqualification;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.landelia.fundqualification.model.UserSession;
import com.landelia.fundqualification.util.AppUtils;

/**
 * 钻石兑换人民币输入框监听输入变化
 */
final class DiamondConvertWatcher implements TextWatcher {

    private DiamondConvertActivity activity;

    DiamondConvertWatcher(DiamondConvertActivity activity) {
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
        String countString = activity.countInput.getText().toString().trim();
        // Anything shorter than two characters, such as 5 or 0, shows 0.0 and disables submit
        // without an error.
        if (TextUtils.isEmpty(countString) || countString.length() <= 1) {
            activity.convertText.setText(activity.getString(R.string.rmb_price, Double.toString(0.0)));
            activity.submitButton.setEnabled(false);
        }
        else {
            // The input must hold only digits within int range, since Integer.valueOf throws
            // NumberFormatException otherwise.
            int count = Integer.valueOf(countString);
            // Checks run in order and stop at the first failure: 25 fails the step of 10 before
            // either limit is checked, and 120 against a maximum of 100 reports the limit even
            // when the balance is also short.
            if (count % 10 != 0) {
                activity.countInput.setError(activity.getString(R.string.input_by_10));
                activity.convertText.setText(activity.getString(R.string.rmb_price, Double.toString(0.0)));
                activity.submitButton.setEnabled(false);
            }
            else if (count > activity.courseDetails.getMaxCrystalsPay()) {
                activity.countInput.setError(activity.getString(R.string.diamond_top_limit, activity.courseDetails.getMaxCrystalsPay()));
                activity.convertText.setText(activity.getString(R.string.rmb_price, Double.toString(0.0)));
                activity.submitButton.setEnabled(false);
            }
            else if (count > UserSession.getInstance().getCrystals()) {
                activity.countInput.setError(activity.getString(R.string.diamond_not_enough));
                activity.convertText.setText(activity.getString(R.string.rmb_price, Double.toString(0.0)));
                activity.submitButton.setEnabled(false);
            }
            else {
                activity.submitButton.setEnabled(true);
                activity.convertText.setText(activity.getString(R.string.rmb_price, AppUtils.getInstance().toPercent(count)));
            }
        }
    }
}
