/*
 * Passes null to setPayChannel whenever the purchase dialog closes, so no channel carries over to
 * the next purchase dialog.
 */
package com.landelia.fundqualification;

import android.content.DialogInterface;

/**
 * 钻石购买对话框关闭监听
 */
final class DiamondBuyDismissListener implements DialogInterface.OnDismissListener {
    private DiamondBuyActivity activity;

    DiamondBuyDismissListener(DiamondBuyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        activity.setPayChannel(null);
    }

}
