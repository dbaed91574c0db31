/*
 * Lets the user pick one of two payment channels and confirm a purchase. Each choice is pushed
 * right away into the host activity, and the type checks decide which setter gets it:
 * DiamondBuyActivity and CourseConfirmActivity get setPayChannel, TogetherLessonActivity gets
 * setLessonType. onCreate selects the first channel by default and changes the layout to match the
 * host type. Confirm calls the callback and then dismisses.
 */
package com.landelia.fundqualification.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.landelia.fundqualification.CourseConfirmActivity;
import com.landelia.fundqualification.DiamondBuyActivity;
import com.landelia.fundqualification.R;
import com.landelia.fundqualification.TogetherLessonActivity;

/**
 * buy diamond dialog
 */
public final class BuyDiamondDialog extends Dialog implements View.OnClickListener {
    private Activity activity;
    /**
     * Index 0 belongs to the wx_pay row and index 1 to the ali_pay row.
     */
    private static final String[] payChannels = new String[] { "wx", "alipay" };
    /**
     * Set in onCreate; onClick uses them, so clicks only arrive once the content view exists.
     */
    private ImageView wxSelectIcon;
    private ImageView aliSelectIcon;
    private BuyDiamondCallback callback;
    private String amount;
    private String price;

    /**
     * BuyDiamondDialog
     *
     * @param activity diamond activity
     * @param callback BuyDiamondCallback
     * @param amount diamond amount
     * @param price diamond price
     */
    public BuyDiamondDialog(final Activity activity, final BuyDiamondCallback callback, final String amount, final String price) {
        // The caller's activity is kept for two things: its concrete type chooses both the layout
        // tweaks and where the chosen channel is stored.
        super(activity, R.style.buy_diamond_dialog_style);
        this.activity = activity;
        this.callback = callback;
        this.amount = amount;
        this.price = price;
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.wx_pay:
                // Only one icon is selected at a time, which mirrors the single channel stored in
                // the activity.
                wxSelectIcon.setSelected(true);
                aliSelectIcon.setSelected(false);
                // 设置支付方法
                if(activity instanceof DiamondBuyActivity) {
                    ((DiamondBuyActivity)activity).setPayChannel(payChannels[0]);
                }else if(activity instanceof CourseConfirmActivity) {
                    ((CourseConfirmActivity)activity).setPayChannel(payChannels[0]);
                }else if(activity instanceof TogetherLessonActivity) {
                    ((TogetherLessonActivity)activity).setLessonType(payChannels[0]);
                }
                break;
            case R.id.ali_pay:
                wxSelectIcon.setSelected(false);
                aliSelectIcon.setSelected(true);
                // The same dispatch as the first row, with the second channel string; a host of
                // any other type gets no channel.
                if(activity instanceof DiamondBuyActivity) {
                    ((DiamondBuyActivity)activity).setPayChannel(payChannels[1]);
                }else if(activity instanceof CourseConfirmActivity) {
                    ((CourseConfirmActivity)activity).setPayChannel(payChannels[1]);
                }else if(activity instanceof TogetherLessonActivity) {
                    ((TogetherLessonActivity)activity).setLessonType(payChannels[1]);
                }
                break;
            case R.id.pay_cancle:
                dismiss();
                break;
            case R.id.pay_ok:
                // The callback runs before dismiss, while the activity already holds the channel
                // chosen last.
                callback.onConfirm();
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_diamond_buy);
        wxSelectIcon = (ImageView) findViewById(R.id.wx_pay_select);
        aliSelectIcon = (ImageView) findViewById(R.id.ali_pay_select);

        ((TextView)findViewById(R.id.diamond_amount)).setText(amount);

        findViewById(R.id.wx_pay).setOnClickListener(this);
        findViewById(R.id.ali_pay).setOnClickListener(this);
        findViewById(R.id.pay_cancle).setOnClickListener(this);
        findViewById(R.id.pay_ok).setOnClickListener(this);

        // Matches the default channel, index 0, that each known host is given below.
        wxSelectIcon.setSelected(true);

        // For DiamondBuyActivity only, the price text is filled in; the other known hosts hide
        // that view instead.
        if(activity instanceof DiamondBuyActivity) {
            ((DiamondBuyActivity) activity).setPayChannel(payChannels[0]);
            TextView priceTextView = (TextView) findViewById(R.id.diamond_price);
            priceTextView.setText(price);
        }else if(activity instanceof CourseConfirmActivity) {
            TextView crystalTextView = (TextView) findViewById(R.id.diamond_amount);
            // setTextSize takes scaled pixels here, so 20 follows the user's font scale.
            crystalTextView.setTextSize(20);

            View priceTextView = findViewById(R.id.diamond_price);
            priceTextView.setVisibility(View.GONE);

            ((CourseConfirmActivity)activity).setPayChannel(payChannels[0]);
        }else if(activity instanceof TogetherLessonActivity) {
            // TogetherLessonActivity gets a single-button layout: price, cancel button and divider
            // are hidden, and the confirm button is relabelled.
            View priceTextView = findViewById(R.id.diamond_price);
            priceTextView.setVisibility(View.GONE);

            View dialogCancleButton = findViewById(R.id.pay_cancle);
            dialogCancleButton.setVisibility(View.GONE);

            View divideView = findViewById(R.id.divide_vertical);
            divideView.setVisibility(View.GONE);

            TextView ocnfirmButton = (TextView) findViewById(R.id.pay_ok);
            ocnfirmButton.setText(R.string.go_to_pay);
            TypedValue buyDiamondTextColor = new TypedValue();
            // The theme attribute resolves to a color resource id, which is then turned into the
            // actual color for this activity's theme.
            activity.getTheme().resolveAttribute(R.attr.textColorThemeGreen, buyDiamondTextColor, true);
            ocnfirmButton.setTextColor(ContextCompat.getColor(activity, buyDiamondTextColor.resourceId));

            ((TogetherLessonActivity)activity).setLessonType(payChannels[0]);
        }
    }
}
