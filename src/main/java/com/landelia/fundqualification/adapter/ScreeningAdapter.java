/*
 * Text list whose row at selectedPosition is drawn in the theme's selected color, with every other
 * row drawn in the unselected color. selectedPosition starts at 0, so the first row is highlighted
 * until setSelectedPosition changes it. setSelectedPosition only stores the value; rows change
 * color the next time getView draws them.
 */
package com.landelia.fundqualification.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landelia.fundqualification.R;

public final class ScreeningAdapter extends ItemListAdapter {
	private int selectedPosition;
	private Context context;

	public ScreeningAdapter(Context context) {
		super(context);
		this.context = context;
	}

	public final void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@Override
	public final View getView(final int position, View convertView, ViewGroup parent) {
		ScreeningViewHolder holder;
		if (convertView == null) {
			holder = new ScreeningViewHolder(this);
			convertView = inflater.inflate(R.layout.item_screening_list, parent, false);
			holder.examText = (TextView) convertView.findViewById(R.id.exam);
			convertView.setTag(holder);
		} else {
			holder = (ScreeningViewHolder) convertView.getTag();
		}
		// Items are cast to CharSequence, so the list must hold text.
		holder.examText.setText((CharSequence) getItem(position));
		TypedValue attr = new TypedValue();
		// Both branches set a color because a reused row would otherwise keep the previous row's
		// color.
		if (selectedPosition == position) {
			context.getTheme().resolveAttribute(R.attr.textColorGreenFilterSelected, attr, true);
			holder.examText.setTextColor(ContextCompat.getColor(context, attr.resourceId));
		} else {
			context.getTheme().resolveAttribute(R.attr.textColorFontBlackUnselected, attr, true);
			holder.examText.setTextColor(ContextCompat.getColor(context, attr.resourceId));
		}
		return convertView;
	}
}
