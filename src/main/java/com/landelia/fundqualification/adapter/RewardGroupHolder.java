/*
 * Caches the title text of a reward heading row.
 */
package com.landelia.fundqualification.adapter;

import android.widget.TextView;

final class RewardGroupHolder {
    TextView titleText;
}
