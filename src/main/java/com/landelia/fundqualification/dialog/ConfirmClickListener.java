/*
 * Positive-button handler for ConfirmDialog that forwards the click to the hosting activity's
 * onConfirm, but only if that activity implements ConfirmCallback.
 */
package com.landelia.fundqualification.dialog;

import android.content.DialogInterface;

final class ConfirmClickListener implements DialogInterface.OnClickListener {
    private ConfirmDialog dialog;

    ConfirmClickListener(ConfirmDialog confirmDialog) {
        this.dialog = confirmDialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int clickIndex) {
        // The activity is looked up at click time, so a host that does not implement
        // ConfirmCallback gets no call.
        if (dialog.getActivity() instanceof ConfirmCallback) {
            ((ConfirmCallback) dialog.getActivity()).onConfirm();
        }
    }
}
