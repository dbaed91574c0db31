/*
 * On a background thread, fills the activity's mission object in place from the JSON body, then
 * saves that mission with its levels. The load must finish first so the stored record matches the
 * JSON.
 */
package com.landelia.fundqualification;

import org.json.JSONObject;

import com.landelia.fundqualification.storage.MissionDatabase;

final class MissionInfoSyncThread extends Thread {

    private JSONObject body;
    private MissionInfoActivity activity;

    MissionInfoSyncThread(MissionInfoActivity activity, JSONObject json) {
        super();
        this.activity = activity;
        body = json;
    }

    @Override
    public void run() {
        activity.mission.loadFrom(body);
        MissionDatabase.getInstance().saveMissionWithLevels(activity.mission);
    }

}
