/*
 * Caches one video row's name, size and checkbox views for reuse in getChildView.
 */
package com.landelia.fundqualification.adapter;

import android.widget.CheckBox;
import android.widget.TextView;

final class ChildViewHolder {
	TextView nameView;
	TextView sizeView;
	CheckBox checkBox;
}
