/*
 * Passes a ranking response straight to RankingListActivity.showRankUsers without touching the
 * current list or the user's own rank.
 */
package com.landelia.fundqualification;

import com.android.volley.Request;
import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Response listener for ranking data.
 */
final class RankingDataResponseListener implements Response.Listener<JSONObject> {
    
    private RankingListActivity activity;
    
    
    /**
     * Constructor.
     * @param activity activity.
     */
    RankingDataResponseListener(RankingListActivity activity) {
        this.activity = activity;
    }
    
    
    @Override
    public final void onResponse(Request request, JSONObject response) {
        // Unlike RankingUserResponseListener, rankItems is not cleared here.
        RankingListActivity.showRankUsers(activity, response);
    }
}
