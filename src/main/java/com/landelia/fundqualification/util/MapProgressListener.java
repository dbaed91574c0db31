/*
 * Success callback for the pending-submit upload. It first clears the pending table, then for each
 * entry in the response's maps array finds the position by map_id, applies that entry's progress
 * object and saves the exam with its levels.
 */
package com.landelia.fundqualification.util;

import com.android.volley.Request;
import com.android.volley.Response;
import com.landelia.fundqualification.storage.MissionDatabase;
import com.landelia.fundqualification.model.ExamInfo;
import com.landelia.fundqualification.model.UserSession;

import org.json.JSONArray;
import org.json.JSONObject;

final class MapProgressListener implements Response.Listener {

    MapProgressListener(AppUtils appUtils) {
    }

    @Override
    public final void onResponse(Request request, Object response) {
        JSONObject json = (JSONObject) response;
        try {
            // Clearing comes before parsing, so the table is emptied even when maps is absent; the
            // exception that follows is only printed.
            MissionDatabase.getInstance().clearPendingSubmit();
            JSONArray array = json.optJSONArray("maps");
            for (int i = 0; i < array.length(); i++) {
                int lessonId = array.optJSONObject(i).optInt("map_id");
                ExamInfo info = UserSession.getInstance().findPosition(lessonId);
                // Map ids with no matching position are skipped.
                if (info != null) {
                    info.applyProgress(array.optJSONObject(i).optJSONObject("progress"));
                    MissionDatabase.getInstance().saveMissionWithLevels(info);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
