/*
 * On confirming a diamond purchase, sends the session token, the selected product's id and the
 * chosen pay channel as a request with code 101, then shows loading tied to that request. With no
 * network it only shows a toast, and a failure building the JSON is printed with nothing sent.
 */
package com.landelia.fundqualification;

import com.landelia.fundqualification.dialog.BuyDiamondCallback;
import com.landelia.fundqualification.model.Product;
import com.landelia.fundqualification.model.UserSession;
import com.landelia.fundqualification.service.CodedJsonObjectRequest;
import com.landelia.fundqualification.util.RequestManager;

import org.json.JSONObject;

/**
 * 确认支付监听
 */
final class DiamondBuyConfirmListener implements BuyDiamondCallback {
    private DiamondBuyActivity activity;

    DiamondBuyConfirmListener(DiamondBuyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onConfirm() {
        if (RequestManager.isNetworkAvailable()) {
            JSONObject request = new JSONObject();
            // The product comes from goods at selectedIndex, so that index must be a valid
            // position before confirm is pressed.
            Product product = (Product) activity.goods.get(activity.selectedIndex);

            try {
                request.put("token", UserSession.getInstance().getToken());
                request.put("good_id", product.getId());
                request.put("channel", activity.payChannel);
                CodedJsonObjectRequest jsonObjectRequest = new CodedJsonObjectRequest(
                        101, request,
                        activity, activity);
                RequestManager.getInstance().add(jsonObjectRequest);
                activity.showLoading(jsonObjectRequest);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            activity.showToast(R.string.no_network_message);
        }
    }
}
