/*
 * Success callback for the favorites upload in syncPending: it clears pending favorites in
 * MissionDatabase, and the response content is ignored.
 */
package com.landelia.fundqualification.util;

import com.android.volley.Request;
import com.android.volley.Response;
import com.landelia.fundqualification.storage.MissionDatabase;

final class SyncCompleteListener implements Response.Listener {

    SyncCompleteListener(AppUtils appUtils) {
    }

    @Override
    public final void onResponse(Request request, Object response) {
        MissionDatabase.getInstance().clearPendingFavorites();
    }

}
