package com.landelia.fundqualification;

import com.android.volley.Request;
import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Response listener for ranking data including the user's own ranking.
 */
final class RankingUserResponseListener implements Response.Listener<JSONObject> {
    
    /**
     * Handles a ranking response that also carries the current user's own rank.
     */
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
        
        // The progress dialog is dismissed before parsing, so it closes even if parsing fails.
        activity.dismissProgress();
        
        // Parse user ranking
        try {
            JSONObject rankJson = response.optJSONObject("user_rank");
            if (rankJson != null) {

                // Update user ranking data
                activity.currentUser.setRank(rankJson.optInt("rank"));
                // Elapsed time may be fractional and is truncated toward zero, so 7.9 becomes 7. A
                // missing field yields 0 from optInt.
                activity.currentUser.setElapsedTime((int) rankJson.optDouble("elapsed_time"));
                activity.currentUser.setCorrectNumber(rankJson.optInt("correct_number"));
                activity.currentUser.setLevelId(activity.level.getId());
                activity.adapter.setCurrentUser(activity.currentUser);
            }
        } catch (Exception error) {
            // A parse failure leaves the previous user data in place, and the list refresh still
            // runs.
            error.printStackTrace();
        }
        
        // Refresh list
        activity.users.clear();
        // Users are cleared first so the list is rebuilt from this response rather than appended
        // to.
        activity.handleRankingData(response);
    }
}
