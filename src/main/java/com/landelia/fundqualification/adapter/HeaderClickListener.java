/*
 * Adapts an OnItemClickListener to View.OnClickListener for HeaderAdapter: each click passes the
 * clicked view straight through, and the adapter argument is not kept.
 */
package com.landelia.fundqualification.adapter;

import android.view.View;

final class HeaderClickListener implements View.OnClickListener {
	private OnItemClickListener delegate;
	
	HeaderClickListener(HeaderAdapter adapter, OnItemClickListener listener) {
		delegate = listener;
	}

	@Override
	public final void onClick(View view) {
		delegate.onItemClick(view);
	}
}
