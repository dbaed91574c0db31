/*
 * Caches the views of one diamond purchase row for reuse.
 */
package com.landelia.fundqualification.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class DiamondViewHolder {
    RelativeLayout layout;
    ImageView image;
    TextView amount;
    TextView price;
}
