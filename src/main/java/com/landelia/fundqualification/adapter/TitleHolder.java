/*
 * Holds one label text view.
 */
package com.landelia.fundqualification.adapter;

import android.widget.TextView;

final class TitleHolder {
    TextView label;
}
