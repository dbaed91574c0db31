/*
 * When a network is available, starts a mission map download. It shows a downloading status,
 * resets the mission's current index to 0, starts progress polling, and logs an analytics event.
 * It then builds a one-entry update list holding the mission version and url before calling
 * startDownload. Without a network it only shows a toast.
 */
package com.landelia.fundqualification;

import android.content.DialogInterface;

import com.umeng.analytics.MobclickAgent;
import com.landelia.fundqualification.util.RequestManager;

import org.json.JSONArray;
import org.json.JSONObject;

final class MissionMapDownloadListener implements DialogInterface.OnClickListener {

    private String url;
    private MissionMapActivity activity;

    MissionMapDownloadListener(MissionMapActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (RequestManager.isNetworkAvailable()) {
            activity.downloadStatus.setText(activity.getString(R.string.downloading));

            activity.mission.setCurrentIndex(0);
            activity.startProgressPolling();

            MobclickAgent.onEvent(activity, "DownloadMissionMap");
            activity.updateList = new JSONArray();
            JSONObject json = new JSONObject();
            try {
                json.put("version", activity.mission.getVersion());
                json.put("url", url);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            // The entry is added even when filling it failed, so the list holds exactly one object
            // either way.
            activity.updateList.put(json);
            activity.startDownload();
        }
        else
            activity.showNoNetworkToast();
    }
}
