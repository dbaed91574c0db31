/*
 * When run, finishes the ChangePasswordActivity reached through the given dialog listener's
 * activity field.
 */
package com.landelia.fundqualification;

/**
 * 关闭修改密码界面
 */
final class FinishActivityRunnable implements Runnable {
    private ChangePasswordDialogListener listener;

    FinishActivityRunnable(ChangePasswordDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        listener.activity.finish();
    }
}
