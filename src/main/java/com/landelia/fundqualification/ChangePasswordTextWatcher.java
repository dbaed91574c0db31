/*
 * Keeps the submit button of ChangePasswordActivity enabled only while the old, new and repeated
 * password fields each hold at least one character. All three fields are read on every change, so
 * one watcher instance can serve each of them.
 */
package com.landelia.fundqualification;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 修改密码：监听输入内容变化
 */
final class ChangePasswordTextWatcher implements TextWatcher {
    private ChangePasswordActivity activity;

    ChangePasswordTextWatcher(ChangePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public final void afterTextChanged(Editable s) {
        // 三个密码输入框都填写后，激活提交按钮
        if (activity.oldPasswordEdit.getText().length() > 0 && activity.newPasswordEdit.getText().length() > 0
                && activity.repeatPasswordEdit.getText().length() > 0) {
            activity.findViewById(R.id.button_submit).setEnabled(true);
        }
        else {
            activity.findViewById(R.id.button_submit).setEnabled(false);
        }
    }
}
