/*
 * Adds each vertical scroll delta to a running offset, but only after the owning fragment has set
 * adLoaded. The offset therefore counts pixels scrolled since the banner was bound.
 */
package com.landelia.fundqualification.lesson;

import android.support.v7.widget.RecyclerView;

import com.landelia.fundqualification.util.AppUtils;

final class MissionScrollListener extends RecyclerView.OnScrollListener {

    private MissionListFragment owner;
    private int scrollOffset = 0;

    MissionScrollListener(MissionListFragment fragment) {
        owner = fragment;
        AppUtils.getInstance().getScreenMin();
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (owner.adLoaded) {
            scrollOffset += dy;
        }
    }
}
