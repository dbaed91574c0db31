/*
 * Lists diamond packages for purchase; each row shows an icon chosen by position, the amount and
 * the price in yuan.
 */
package com.landelia.fundqualification.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landelia.fundqualification.R;
import com.landelia.fundqualification.model.Product;
import com.landelia.fundqualification.util.AppUtils;

/**
 * 钻石适配器
 */
public final class DiamondAdapter extends ItemListAdapter {

    /**
     * Six icons, one per row position; rows past the sixth reuse the last one.
     */
    private int[] diamondIcons = new int[]{R.drawable.diamond1, R.drawable.diamond2,
            R.drawable.diamond3, R.drawable.diamond4, R.drawable.diamond5,
            R.drawable.diamond6};

    public DiamondAdapter(Context context) {
        super(context);
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        DiamondViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new DiamondViewHolder();
            convertView = this.inflater.inflate(R.layout.item_diamond_buy, parent, false);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.img_diamond);
            viewHolder.amount = (TextView) convertView.findViewById(R.id.text_diamond_amount);
            viewHolder.price = (TextView) convertView.findViewById(R.id.text_diamond_price);
            viewHolder.layout = (RelativeLayout) convertView.findViewById(R.id.layout_mission_type);
            convertView.setTag(viewHolder);
        }
        // The holder is read back from the tag for both new and recycled rows.
        viewHolder = (DiamondViewHolder) convertView.getTag();
        // Night mode dims the whole row to 65% opacity.
        if (AppUtils.getInstance().getBooleanSetting("NIGHT_MODE", false)) {
            viewHolder.layout.setAlpha(0.65f);
        }
        viewHolder.image.setImageResource(position > 5 ? this.diamondIcons[5] : this.diamondIcons[position]);
        Product product = (Product) this.items.get(position);
        viewHolder.amount.setText(product.getAmount() + "");
        // The price is divided by 100 in integer arithmetic, so 2500 shows ¥25 and any remainder
        // is dropped.
        viewHolder.price.setText("¥" + (product.getPrice() / 100));
        return convertView;
    }
}
