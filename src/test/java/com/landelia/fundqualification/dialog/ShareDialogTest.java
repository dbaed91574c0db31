/*
 * Checks that sharing mission statistics from the mission info screen writes a share image to
 * external storage and that the backend then reports the share task as done. The test logs a phone
 * in and registers position 1 in the session. It opens MissionInfoActivity for mission 1 and taps
 * the share menu item. It then picks the fifth of the dialog's five entries and polls the backend
 * until the task's status changes from -1 to 0.
 */
package com.landelia.fundqualification.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AlertDialog;

import com.landelia.fundqualification.MissionInfoActivity;
import com.landelia.fundqualification.R;
import com.landelia.fundqualification.TestBackend;
import com.landelia.fundqualification.model.ExamInfo;
import com.landelia.fundqualification.model.UserSession;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {
    @Rule public TestBackend backend = new TestBackend();

    /**
     * Reads the third task of the first task group from the backend's task/my reply for this
     * token; the test treats that entry as the share task, whose status is -1 before sharing and 0
     * once the share is reported.
     */
    private int shareTaskStatus(String token) throws Exception {
        JSONArray starter = backend.server.call("task/my", new JSONObject().put("token", token))
                .getJSONArray("task_groups").getJSONObject(0).getJSONArray("tasks");
        return starter.getJSONObject(2).getInt("status");
    }

    @Test
    public void sharingMissionStatisticsToQqBuildsTheImageAndReportsTheShare() throws Exception {
        String token = backend.login("13800000001").getString("token");
        // The position added here has id 1, the same id the activity is started with through
        // MISSION_ID below.
        UserSession.getInstance().addPosition(new ExamInfo(new JSONObject().put("id", 1).put("name", "基金法律法规").put("level_count", 10)), false);
        // The test looks for the image under the external storage directory, so storage is
        // reported as mounted before the activity starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MissionInfoActivity info = Robolectric.buildActivity(MissionInfoActivity.class,
                new Intent().putExtra("MISSION_ID", 1)).setup().get();
        assertEquals(-1, shareTaskStatus(token));

        shadowOf(info).clickMenuItem(R.id.share);
        // The dialog fragment is looked up by its tag "dialog" only after idling until it exists,
        // since it is not necessarily there right after the menu click.
        TestBackend.idleUntil(() -> info.getFragmentManager().findFragmentByTag("dialog") != null);
        AlertDialog dialog = (AlertDialog) ((ShareDialog) info.getFragmentManager().findFragmentByTag("dialog")).getDialog();
        assertEquals(5, dialog.getListView().getAdapter().getCount());
        dialog.getListView().performItemClick(null, 4, 4);

        File image = new File(Environment.getExternalStorageDirectory(), "shareImage.jpg");
        assertTrue(image.length() > 0);
        // The share is reported to the backend after the click returns, so the status is polled;
        // the lambda cannot throw the checked exception of shareTaskStatus, so it is wrapped in an
        // unchecked one.
        TestBackend.idleUntil(() -> {
            try {
                return shareTaskStatus(token) == 0;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        assertEquals(0, shareTaskStatus(token));
    }
}
