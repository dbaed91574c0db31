/*
 * List of share options that pairs item i's text with icon i from the share_dialog_icons array
 * resource. The constructor copies the icon resource ids into an int array and then recycles the
 * TypedArray. getView sets each icon as a left compound drawable.
 */
package com.landelia.fundqualification.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landelia.fundqualification.R;

public final class ShareDialogAdapter extends ItemListAdapter {
	private TypedArray icons;
	private int[] iconIds;

	public ShareDialogAdapter(Context context) {
		super(context);
		icons = context.getResources().obtainTypedArray(R.array.share_dialog_icons);
		iconIds = new int[icons.length()];
		for (int i = 0; i < iconIds.length; i++) {
			// An entry that is not a resource gives 0, which means no drawable is shown.
			iconIds[i] = icons.getResourceId(i, 0);
		}
		// The ids were copied out first because a TypedArray must not be read after recycle.
		icons.recycle();
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ShareViewHolder holder;
		if (convertView == null) {
			holder = new ShareViewHolder(this);
			convertView = inflater.inflate(R.layout.item_simple_text, parent, false);
			holder.textView = ((TextView) convertView.findViewById(R.id.exam));
			convertView.setTag(holder);
		} else {
			holder = (ShareViewHolder) convertView.getTag();
		}
		holder.textView.setText((CharSequence) getItem(position));
		// Item i uses iconIds[i], so the array resource needs at least as many entries as there
		// are items.
		holder.textView.setCompoundDrawablesWithIntrinsicBounds(iconIds[position], 0, 0, 0);
		return convertView;
	}
}
