/*
 * Tells a LevelStickyHeaderRecyclerVeiw the first visible row after each scroll step, so its
 * pinned chapter header follows the list.
 */
package com.landelia.fundqualification.view;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Moves the pinned chapter header of a LevelStickyHeaderRecyclerVeiw along with the scrolling.
 */
final class LevelHeaderScrollListener extends RecyclerView.OnScrollListener {
	private LevelStickyHeaderRecyclerVeiw recyclerView;

	LevelHeaderScrollListener(LevelStickyHeaderRecyclerVeiw recyclerView) {
		this.recyclerView = recyclerView;
	}

	@Override
	public final void onScrolled(RecyclerView view, int dx, int dy) {
		super.onScrolled(view, dx, dy);
		// The cast assumes the list uses a LinearLayoutManager. The redraw after updateHeader
		// shows the header for that row.
		int first = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
		recyclerView.updateHeader(first);
		recyclerView.invalidate();
	}
}
