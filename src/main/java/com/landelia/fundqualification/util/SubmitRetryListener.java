/*
 * Success callback for the exercise upload in syncPending: it clears pending exercises in
 * MissionDatabase, and the response content is ignored.
 */
package com.landelia.fundqualification.util;

import com.android.volley.Request;
import com.android.volley.Response;
import com.landelia.fundqualification.storage.MissionDatabase;

final class SubmitRetryListener implements Response.Listener {

    SubmitRetryListener(AppUtils appUtils) {
    }

    @Override
    public final void onResponse(Request request, Object response) {
        MissionDatabase.getInstance().clearPendingExercises();
    }

}
