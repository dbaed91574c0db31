/*
 * Handles any button of the change-password dialog by posting a FinishActivityRunnable on a new
 * Handler, which closes the activity 500 ms later.
 */
package com.landelia.fundqualification;

import android.content.DialogInterface;
import android.os.Handler;

/**
 * 修改密码对话框点击后延迟关闭界面
 */
final class ChangePasswordDialogListener implements DialogInterface.OnClickListener {

    final ChangePasswordActivity activity;

    ChangePasswordDialogListener(ChangePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Handler handler = new Handler();
        handler.postDelayed(new FinishActivityRunnable(this), 500);
    }
}
