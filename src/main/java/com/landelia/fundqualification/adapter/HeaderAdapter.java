/*
 * Base RecyclerView adapter that can place an optional header view at position 0, ahead of the
 * data items. When a header is set, getItemCount, getItemViewType, getItemAt and toDataPosition
 * all shift by one. Subclasses create and bind the view holders.
 */
package com.landelia.fundqualification.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class HeaderAdapter extends RecyclerView.Adapter {
	protected Context context;
	protected List items;
	protected View.OnClickListener clickListener;
	protected View headerView;

	public HeaderAdapter(Context context) {
		items = new ArrayList();
		this.context = context;
	}

	public final List getItems() {
		return items;
	}
	
	public final void setHeaderView(View headerView) {
		// The old header is reported removed before any new one is inserted, so both changes are
		// announced at position 0.
		if (this.headerView != null) {
			notifyItemRemoved(0);
		}
		this.headerView = headerView;
		if (headerView != null) {
			notifyItemInserted(0);
		}
	}

	public final void setOnItemClickListener(OnItemClickListener listener) {
		if (listener != null) {
			// A null listener leaves any previously set click listener unchanged.
			clickListener = new HeaderClickListener(this, listener);
		}
	}

	public final Object getItemAt(int pos) {
		if (headerView != null) {
			// With a header, position 3 returns items[2], and position 0 returns null rather than
			// an item.
			return pos == 0 ? null : items.get(pos - 1);
		}
		return items.get(pos);
	}

	@Override
	public int getItemCount() {
		if (headerView != null) {
			// items can be set to null through setItems; the header still counts as one row.
			return items != null ? (items.size() + 1) : 1;
		}
		return items != null ? items.size() : 0;
	}

	public final void setItems(List items) {
		this.items = items;
	}

	// View type 2 is the header row, 1 a data row.
	@Override
	public int getItemViewType(int position) {
		return (headerView != null && position == 0) ? 2 : 1;
	}

	public final int toDataPosition(int position) {
		// With a header, adapter position 1 maps to data index 0.
		return headerView != null ? (position - 1) : position;
	}
}
