package com.landelia.fundqualification.view;

import android.support.v7.widget.RecyclerView;

/**
 * Adapter observer of a BaseRecyclerView: every change of the adapter's data re-checks whether
 * the empty view or the list is shown.
 */
final class EmptyStateObserver extends RecyclerView.AdapterDataObserver {
    private final BaseRecyclerView recyclerView;

    EmptyStateObserver(BaseRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onChanged() {
        recyclerView.updateEmptyState();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
        recyclerView.updateEmptyState();
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        recyclerView.updateEmptyState();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        recyclerView.updateEmptyState();
    }

    @Override
    public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        recyclerView.updateEmptyState();
    }
}
