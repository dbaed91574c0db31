/*
 * Handles the ranking response that also carries the caller's own rank. It updates that rank,
 * empties the list and rebuilds it from the same response.
 */
package com.landelia.fundqualification;

import com.android.volley.Request;
import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Response listener for ranking data including the user's own ranking.
 */
final class RankingUserResponseListener implements Response.Listener<JSONObject> {
    
    private RankingListActivity activity;
    
    
    /**
     * Constructor.
     * @param activity activity.
     */
    RankingUserResponseListener(RankingListActivity activity) {
        this.activity = activity;
    }
    
    
    @Override
    public final void onResponse(Request request, JSONObject response) {
        
        activity.dismissProgress();
        
        // Parse user ranking
        try {
            // A missing "user_rank" object leaves myRank as it was.
            JSONObject rankJson = response.optJSONObject("user_rank");
            if (rankJson != null) {

                // Update user ranking data
                activity.myRank.setRank(rankJson.optInt("rank"));
                // optDouble returns NaN for a missing field, and casting NaN to int gives 0. A
                // time of 12.7 is cut to 12.
                activity.myRank.setElapsedTime((int) rankJson.optDouble("elapsed_time"));
                activity.myRank.setCorrectNumber(rankJson.optInt("correct_number"));
                // The total count comes from the current level's question count, not from the
                // response.
                activity.myRank.setTotalCount(activity.level.getQuestions());
                activity.rankAdapter.updateSelf(activity.myRank);
            }
        } catch (Exception error) {
            // A parse failure is only logged, so the list below still refreshes.
            error.printStackTrace();
        }
        
        // Refresh list
        activity.rankItems.clear();
        RankingListActivity.showRankUsers(activity, response);
    }
}
