/*
 * Success callback for the course room upload in syncPending: it clears the pending room data in
 * CourseCache without reading the response.
 */
package com.landelia.fundqualification.util;

import com.android.volley.Request;
import com.android.volley.Response;
import com.landelia.fundqualification.storage.CourseCache;

final class StatsRefreshListener implements Response.Listener {

    StatsRefreshListener(AppUtils appUtils) {
    }

    @Override
    public final void onResponse(Request request, Object response) {
        CourseCache.clearPendingRoomData();
    }

}
