package com.landelia.fundqualification;

import com.landelia.fundqualification.dialog.BuyDiamondCallback;
import com.landelia.fundqualification.util.RequestManager;

/**
 * 提交订单：选择支付渠道后创建订单
 */
final class CourseConfirmPayCallback implements BuyDiamondCallback {
    private CourseConfirmActivity activity;

    CourseConfirmPayCallback(CourseConfirmActivity activity) {
        this.activity = activity;
    }

    /**
     * The network is checked at confirm time, because the channel dialog can stay open.
     */
    @Override
    public final void onConfirm() {
        if (RequestManager.isNetworkAvailable()) {
            activity.createOrder();
        } else {
            activity.showNoNetworkToast();
        }
    }
}
