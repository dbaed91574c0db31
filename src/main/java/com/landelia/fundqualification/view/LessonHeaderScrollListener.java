/*
 * Tells a LessonStickyHeaderRecyclerView which row is first on screen after each scroll step, so
 * it can pick and redraw its pinned section header.
 */
package com.landelia.fundqualification.view;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Keeps the pinned section header of a LessonStickyHeaderRecyclerView in step with scrolling.
 */
final class LessonHeaderScrollListener extends RecyclerView.OnScrollListener {
	private LessonStickyHeaderRecyclerView view;

	LessonHeaderScrollListener(LessonStickyHeaderRecyclerView view) {
		this.view = view;
	}

	@Override
	public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		super.onScrolled(recyclerView, dx, dy);
		// Assumes a LinearLayoutManager. The view is invalidated so the pinned header is drawn
		// again for the new first row.
		view.updateHeader(((LinearLayoutManager) view.getLayoutManager()).findFirstVisibleItemPosition());
		view.invalidate();
	}
}
