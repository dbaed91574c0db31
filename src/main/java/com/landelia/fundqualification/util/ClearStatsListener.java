/*
 * Success callback for the exam upload in syncPending: it resets exam result states in
 * MissionDatabase without reading the response, and it does not keep the AppUtils argument.
 */
package com.landelia.fundqualification.util;

import com.android.volley.Request;
import com.android.volley.Response;
import com.landelia.fundqualification.storage.MissionDatabase;

final class ClearStatsListener implements Response.Listener {

    ClearStatsListener(AppUtils appUtils) {
    }

    @Override
    public final void onResponse(Request request, Object response) {
        MissionDatabase.getInstance().resetExamResultStates();
    }

}
