/*
 * Plain RecyclerView holder around a given view for HeaderAdapter rows; the owner argument is not
 * stored.
 */
package com.landelia.fundqualification.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class HeaderViewHolder extends RecyclerView.ViewHolder {
	public HeaderViewHolder(HeaderAdapter owner, View view) {
		super(view);
	}
}
