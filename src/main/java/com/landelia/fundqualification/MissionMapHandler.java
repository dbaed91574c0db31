/*
 * Turns the mission's current index into the download state shown on MissionMapActivity whenever
 * message 0 arrives; other messages are ignored. The weak reference lets the activity be collected
 * while messages are pending, after which they do nothing.
 */
package com.landelia.fundqualification;

import android.os.Handler;
import android.os.Message;

import com.android.volley.Request;

import java.lang.ref.WeakReference;

final class MissionMapHandler extends Handler {
    private WeakReference activityRef;

    public MissionMapHandler(MissionMapActivity activity) {
        activityRef = new WeakReference(activity);
    }

    @Override
    public final void handleMessage(Message message) {
        MissionMapActivity activity = (MissionMapActivity) activityRef.get();
        if (activity != null) {
            switch (message.what) {
                case 0: {
                    int status = activity.mission.getCurrentIndex();
                    // Index ranges: 201 and up is already offline and cancels the progress task.
                    // 100 to 200 is extracting, shown as the index minus 100, so 142 shows 42%. 0
                    // to 99 is downloading. A negative index is not downloaded and also cancels
                    // the task.
                    if (status >= 201) {
                        activity.cancelProgressTask();
                        activity.showAlreadyOffline();
                        activity.downloadProgress.setText("");
                        break;
                    }
                    if (status >= 100) {
                        activity.showExtracting();
                        activity.downloadProgress.setText(status - 100 + "%");
                    } else if (status >= 0) {
                        activity.showDownloading();
                        activity.downloadProgress.setText(status + "%");
                    } else {
                        activity.cancelProgressTask();
                        activity.showNotDownloaded();
                        activity.downloadProgress.setText("");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }
}
