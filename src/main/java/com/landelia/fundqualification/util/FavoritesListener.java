/*
 * Success callback for fetchFavorites: it takes the favorites array from the response and passes
 * it to MissionDatabase for storage. Any exception is printed, not thrown, and the AppUtils
 * argument is not kept.
 */
package com.landelia.fundqualification.util;

import com.android.volley.Request;
import com.android.volley.Response;
import com.landelia.fundqualification.storage.MissionDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

final class FavoritesListener implements Response.Listener {

    FavoritesListener(AppUtils appUtils) {
    }

    @Override
    public final void onResponse(Request request, Object response) {
        JSONObject json = (JSONObject) response;
        try {
            JSONArray array = json.optJSONArray("favorites");
            MissionDatabase.getInstance().saveFavoriteMissions(array);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
