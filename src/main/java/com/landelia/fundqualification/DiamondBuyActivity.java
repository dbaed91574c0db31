/*
 * Sells diamond packs: onCreate asks the server for the product list with request code 104 and
 * shows each Product in a grid, and a tap opens a purchase dialog for that product. A reply with
 * code 101 carries an order; its charge string goes to the payment entry activity, started for
 * result 11, and its id is kept in orderId. When that activity reports success, orderId is sent
 * with code 105. A confirmed order stores the returned crystal balance in the session and finishes
 * with RESULT_OK.
 */
package com.landelia.fundqualification;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.volley.Request;
import com.umeng.analytics.MobclickAgent;
import com.landelia.fundqualification.adapter.DiamondAdapter;
import com.landelia.fundqualification.dialog.BuyDiamondCallback;
import com.landelia.fundqualification.dialog.BuyDiamondDialog;
import com.landelia.fundqualification.model.Product;
import com.landelia.fundqualification.model.UserSession;
import com.landelia.fundqualification.service.CodedJsonObjectRequest;
import com.landelia.fundqualification.util.RequestManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiamondBuyActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private BuyDiamondCallback dialogListener;
    private GridView goodsGrid;
    DiamondAdapter goodsAdapter;
    /**
     * Products from every 104 reply are appended here in the order the server lists them, and the
     * grid position indexes into this list.
     */
    List goods;
    private long orderId;
    BuyDiamondDialog purchaseDialog;
    String payChannel;
    int selectedIndex;

    public DiamondBuyActivity() {
        this.payChannel = "wx";
        // One listener, built with this activity, is shared by every dialog opened from the grid.
        this.dialogListener = new DiamondBuyConfirmListener(this);
    }

    private void loadGoods() {
        // With no network, no request is made and only a toast is shown.
        if (RequestManager.isNetworkAvailable()) {
            JSONObject param = new JSONObject();
            try {
                param.put("token", UserSession.getInstance().getToken());
                CodedJsonObjectRequest request = new CodedJsonObjectRequest(104, param, this, this);
                RequestManager.getInstance().add(request);
                showLoading(request);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            return;
        }
        showNoNetworkToast();
    }

    @Override
    public final void handleResponse(Request request, JSONObject json) {
        super.handleResponse(request, json);
        JSONArray rawGoods;
        int i;
        switch (request.getCode()) {
            case 104:
                if (json != null) {
                    rawGoods = json.optJSONArray("goods");
                    i = 0;
                    // Items are added to the existing list rather than replacing it, so each
                    // further 104 reply adds more entries.
                    while (i < rawGoods.length()) {
                        this.goods.add(new Product(rawGoods.optJSONObject(i)));
                        i++;
                    }
                    this.goodsAdapter.setItems(this.goods);
                    this.goodsAdapter.notifyDataSetChanged();
                }
                break;
            case 101:
                try {
                    String charge = json.getJSONObject("order").getString("charge");
                    // The id is read with optInt, so a missing id gives 0; it is then widened to
                    // long for the 105 confirmation.
                    this.orderId = (long) json.optJSONObject("order").optInt("id");
                    Intent intent = new Intent();
                    String packageName = getPackageName();
                    // The target is named as this app's package plus ".wxapi.WXPayEntryActivity",
                    // so it resolves within the running app; code 11 ties the result back to
                    // onActivityResult.
                    intent.setComponent(new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity"));
                    intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", charge);
                    startActivityForResult(intent, 11);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case 105:
                // A false or missing order_success shows the platform error toast and closes
                // without setting a result.
                if (json.optBoolean("order_success")) {
                    showToast(R.string.pay_success);
                    UserSession.getInstance().setCrystals(json.optInt("crystals"));
                    setResult(RESULT_OK);
                    finish();
                    return;
                }
                showToast(R.string.pay_platform_error);
                finish();
            default:
        }
    }

    public final void setPayChannel(String channel) {
        this.payChannel = channel;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Stays -1 for any pay_result outside the four known strings, which falls to the default
        // branch and does nothing; for example "cancel" maps to 2 and shows the cancel toast.
        int resultIndex = -1;
        // Only RESULT_OK from request 11 is read; data and its extras must then be present.
        if (requestCode == 11 && resultCode == RESULT_OK) {
            // The default of "" keeps the string switch below from ever receiving null.
            String result = data.getExtras().getString("pay_result", "");
            String error_msg = data.getExtras().getString("error_msg");
            String extra_msg = data.getExtras().getString("extra_msg");
            switch (result) {
                case "success":
                    resultIndex = 0;
                    break;
                case "cancel":
                    resultIndex = 2;
                    break;
                case "fail":
                    resultIndex = 1;
                    break;
                case "invalid":
                    resultIndex = 3;
                    break;
            }

            switch (resultIndex) {
                case 0:
                    // Only a success result confirms the order with the server; without network
                    // this returns with no request and no message.
                    if (RequestManager.isNetworkAvailable()) {
                        JSONObject param = new JSONObject();
                        try {
                            param.put("token", UserSession.getInstance().getToken());
                            param.put("order_id", this.orderId);
                            CodedJsonObjectRequest request = new CodedJsonObjectRequest(105, param, this, this);
                            RequestManager.getInstance().add(request);
                            showLoading(request);
                            return;
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                            return;
                        }
                    }
                    return;
                case 1:
                    Log.e("176", error_msg);
                    Log.e("177", extra_msg);
                    showToast(R.string.pay_fail);
                    return;
                case 2:
                    showToast(R.string.pay_cancel);
                    return;
                case 3:
                    showToast(R.string.pay_invalid);
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView((int) R.layout.activity_diamond_buy);
        initTitleBar();
        enableHomeUp();
        loadGoods();
        this.goodsAdapter = new DiamondAdapter(this);
        this.goods = new ArrayList();
        this.goodsGrid = (GridView) findViewById(R.id.diamonds);
        this.goodsGrid.setAdapter(this.goodsAdapter);
        this.goodsGrid.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        MobclickAgent.onEvent(this, "ChooseBuyDiamondCount");
        this.selectedIndex = position;
        Product selectedProduct = (Product) this.goods.get(this.selectedIndex);
        String diamondText = String.format(getString(R.string.diamond_amount), new Object[]{Integer.valueOf(selectedProduct.getAmount())});
        // The price is divided by 100 with integer division before formatting, so 1250 shows as
        // 12.
        String moneyText = String.format(getString(R.string.diamond_price), new Object[]{Integer.valueOf(selectedProduct.getPrice() / 100)});
        // A new dialog on every tap, so it shows this product and starts with the wx channel.
        this.purchaseDialog = new BuyDiamondDialog(this, this.dialogListener, diamondText, moneyText);
        this.purchaseDialog.setOnDismissListener(new DiamondBuyDismissListener(this));
        this.purchaseDialog.show();
    }
}
