/*
 * Caches one course row's name, expand arrow and checkbox views for reuse in getGroupView.
 */
package com.landelia.fundqualification.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class GroupViewHolder {
	TextView nameView;
	ImageView arrowView;
	CheckBox checkBox;
}
