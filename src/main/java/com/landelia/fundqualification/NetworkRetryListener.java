/*
 * On confirm, calls createOrder on CourseConfirmActivity when RequestManager reports a network,
 * and otherwise only shows the no-network toast, so each confirm checks connectivity again.
 */
package com.landelia.fundqualification;

import com.landelia.fundqualification.dialog.BuyDiamondCallback;
import com.landelia.fundqualification.util.RequestManager;

/**
 * 确认回调：有网络时提交，否则提示无网络
 */
final class NetworkRetryListener implements BuyDiamondCallback {
    private CourseConfirmActivity activity;

    NetworkRetryListener(CourseConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onConfirm() {
        if (RequestManager.isNetworkAvailable()) {
            activity.createOrder();
        }
        else {
            activity.showToast(R.string.no_network_message);
        }
    }
}
