/*
 * Confirm callback of the pay-channel dialog: it keeps the reply of the order request and on
 * confirm hands it to the fragment's submitPayment, which reads the order id from it. Without
 * network it shows a toast and sends nothing.
 */
package com.landelia.fundqualification.lesson;

import com.landelia.fundqualification.BaseActivity;
import com.landelia.fundqualification.dialog.BuyDiamondCallback;
import com.landelia.fundqualification.util.RequestManager;

import org.json.JSONObject;

final class PayChannelListener implements BuyDiamondCallback {
    private LessonListFragment2 fragment;
    private JSONObject payload;

    PayChannelListener(LessonListFragment2 f, JSONObject payload) {
        this.fragment = f;
        this.payload = payload;
    }


    @Override
    public final void onConfirm() {
        if (RequestManager.isNetworkAvailable()) {
            this.fragment.submitPayment(this.payload);
        } else {
            ((BaseActivity) this.fragment.getActivity()).showNoNetworkToast();
        }

    }
}
