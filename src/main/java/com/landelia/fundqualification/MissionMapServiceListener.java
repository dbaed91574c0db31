/*
 * Starts the file download service in batch mode. The update list is passed as one JSON string
 * under the URL extra, together with the mission id. If the update list has not been built yet,
 * the press does nothing.
 */
package com.landelia.fundqualification;

import android.content.DialogInterface;
import android.content.Intent;

import com.landelia.fundqualification.service.FileDownloadService;

final class MissionMapServiceListener implements DialogInterface.OnClickListener {

    private MissionMapActivity activity;

    MissionMapServiceListener(MissionMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (activity.updateList != null) {
            Intent service = new Intent(activity, FileDownloadService.class);
            service.putExtra("URL", activity.updateList.toString());
            service.putExtra("IS_BATCH_DOWNLOAD", true);
            service.putExtra("MISSION_ID", activity.missionId);
            activity.startService(service);
        }
    }
}
