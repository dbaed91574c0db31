package com.landelia.fundqualification.view;

/**
 * Callbacks of a RankListView: a pull-down at the top asks for the first page again, scrolling
 * near the end asks for the next page.
 */
public interface OnLoadMoreListener {
    void refreshRanking();

    void loadMoreRanking();
}
