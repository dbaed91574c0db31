/*
 * Enables the pay button of CourseConfirmActivity only while the recipient, phone and address
 * inputs each hold non-whitespace text. All three are rechecked on every change, so one watcher
 * serves every field.
 */
package com.landelia.fundqualification;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

/**
 * 提交订单：输入内容变化监听
 */
final class CourseConfirmTextWatcher implements TextWatcher {
    private CourseConfirmActivity activity;

    CourseConfirmTextWatcher(CourseConfirmActivity activity) {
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
        // Trimming first means input of only spaces counts as empty; for example, "   " keeps the
        // button disabled.
        if (TextUtils.isEmpty(activity.recipientInput.getText().toString().trim())
                || TextUtils.isEmpty(activity.phoneInput.getText().toString().trim())
                || TextUtils.isEmpty(activity.addressInput.getText().toString().trim())) {
            activity.payButton.setEnabled(false);
        }
        else {
            activity.payButton.setEnabled(true);
        }
    }
}
