/*
 * Caches the two text views of a pass record row.
 */
package com.landelia.fundqualification.adapter;

import android.widget.TextView;

final class PassRecordHolder {
    TextView levelNameText;
    TextView detailsText;
}
