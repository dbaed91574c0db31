/*
 * Offers to buy a lesson with crystals or with money. onCreateView reads the cost from the
 * arguments, compares it with the user's crystal balance, and sets the button texts and colors for
 * the affordable or the short case. onClick passes purchases to the listener set by setListener.
 * When the user is short of crystals, it opens MakeDiamondActivity instead.
 */
package com.landelia.fundqualification.dialog;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.landelia.fundqualification.MakeDiamondActivity;
import com.landelia.fundqualification.R;
import com.landelia.fundqualification.model.UserSession;

/**
 * buy lesson dialog
 */
public final class BuyLessonDialog extends DialogFragment implements View.OnClickListener {
    private BuyLessonListener listener;
    /**
     * Recomputed on every onCreateView, so onClick always acts on the balance shown on screen.
     */
    private boolean canAfford;

    public BuyLessonDialog() {
        setStyle(STYLE_NORMAL, R.style.buy_diamond_dialog_style);
    }

    /**
     * BuyListener
     *
     * @param buyListener buyListener
     */
    public void setListener(final BuyLessonListener buyListener) {
        this.listener = buyListener;
    }

    @Override
    public void onClick(final View v) {
        // Without a break, the diamond_buy case runs on into the cancel case, so the dialog is
        // dismissed after buying as well as after going to earn crystals.
        switch (v.getId()) {
            case R.id.diamond_buy:
                if(canAfford) {
                    // The clicked view is passed on, so one listener can tell a crystal purchase
                    // from a money purchase by the view id.
                    listener.onBuy(v);
                }else { // go to buy diamond
                    MobclickAgent.onEvent(getActivity(), "BuyLessonNotEnough");
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), MakeDiamondActivity.class);
                    startActivity(intent);
                }
            case R.id.cancel:
                dismiss();
                break;
            case R.id.rmb_buy:
                listener.onBuy(v);
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Arguments with "ARG_COST_COUNT" must be set before the dialog is shown; a missing key
        // reads as 0, so any balance of 0 or more can afford it.
        Bundle args = getArguments();
        int livePrice = args.getInt("ARG_COST_COUNT");

        int crystals = UserSession.getInstance().getCrystals();
        View view = inflater.inflate(R.layout.dialog_lesson_buy, container, false);
        // For example, a cost of 300 against 250 crystals gives false, so the crystal button
        // becomes the link to earn more.
        canAfford = crystals >= livePrice;

        TextView priceTextView = (TextView) view.findViewById(R.id.diamond_price);
        priceTextView.setText(getActivity().getString(R.string.buy_lesson_dialog_title, livePrice));

        TextView buyTextView = (TextView) view.findViewById(R.id.diamond_buy);
        TextView buyByMoneyTextView = (TextView) view.findViewById(R.id.rmb_buy);
        TextView cancelTextView = (TextView) view.findViewById(R.id.cancel);

        buyTextView.setOnClickListener(this);
        buyByMoneyTextView.setOnClickListener(this);
        cancelTextView.setOnClickListener(this);

        // Integer division drops the remainder, so a cost of 250 is shown as 2.
        buyByMoneyTextView.setText(getActivity().getString(R.string.buy_lesson_use_money, livePrice / 100));

        TypedValue buyDiamondTextColor = new TypedValue();
        getActivity().getTheme().resolveAttribute(R.attr.textColorGreenFilterSelected, buyDiamondTextColor, true);

        if(canAfford) { // can afford live course
            TextView amountTextView = (TextView) view.findViewById(R.id.diamond_amount);
            amountTextView.setText(getActivity().getString(R.string.buy_lesson_dialog_subtitle, crystals));

            buyTextView.setText(getActivity().getString(R.string.to_buy));
            // The highlight color goes to the crystal button when it can be used, and to the money
            // button when it cannot.
            buyTextView.setTextColor(ContextCompat.getColor(getActivity(), buyDiamondTextColor.resourceId));
        }else {
            TextView amountTextView = (TextView) view.findViewById(R.id.diamond_amount);
            amountTextView.setText(R.string.current_diamond_not_enough);

            buyTextView.setText(getActivity().getString(R.string.to_make_diamond));
            buyByMoneyTextView.setTextColor(ContextCompat.getColor(getActivity(), buyDiamondTextColor.resourceId));
        }

        return view;
    }
}
