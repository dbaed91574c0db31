/*
 * Ends the ranking list's refresh indicator. Message 1 also turns off load-more, and message 2
 * turns it on.
 */
package com.landelia.fundqualification;

import android.os.Handler;
import android.os.Message;

/**
 * Message handler for ranking data states.
 */
final class RankingStateHandler extends Handler {


    private RankingListActivity activity;


    /**
     * Constructor.
     * @param activity activity.
     */
    RankingStateHandler(RankingListActivity activity) {
        this.activity = activity;
    }


    @Override
    public final void handleMessage(Message message) {

        switch (message.what) {

            // Message 1 turns load-more off, so no more pages are requested. Message 2 below turns
            // it back on.
            case 1:
                activity.rankListView.onRefreshComplete();
                activity.rankListView.setLoadMoreEnabled(false);
                break;

            case 2:
                activity.rankListView.onRefreshComplete();
                activity.rankListView.setLoadMoreEnabled(true);
                break;

            default:
                break;
        }
    }
}
