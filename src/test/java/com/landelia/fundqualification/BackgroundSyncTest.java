/*
 * Robolectric tests check that rows waiting on the device are uploaded to the test backend and
 * then deleted: a challenge submission, a favourite, a practice exercise and an unsubmitted exam
 * result. The @Before step logs in, gives the user mission 1 and stores one row of each kind. Each
 * test then starts a sync, either by opening HomeActivity or by delivering a connectivity
 * broadcast to NetworkChangeReceiver. It then polls pendingRows() until the count reaches zero.
 * The second test first puts the backend into maintenance so the sync fails, and then lifts it.
 */
package com.landelia.fundqualification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.net.ConnectivityManager;

import apiserver.MissionsProbe;

import com.landelia.fundqualification.receiver.NetworkChangeReceiver;
import com.landelia.fundqualification.storage.MissionDatabase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BackgroundSyncTest {
    @Rule public TestBackend backend = new TestBackend();
    private JSONObject token;
    private long userId;

    @Before
    public void loginWithPendingRows() throws Exception {
        // Clears anything earlier tests left behind, so pendingRows() counts only the rows stored
        // below.
        new HomeActivityTest().clearLocalData();
        JSONObject login = backend.login("13800000001");
        token = HomeActivityTest.token(login);
        userId = login.getJSONObject("user").getLong("id");
        // Gives the user mission 1, so that "user/maps" and "user/exercise" later return this
        // mission's progress as their first map.
        backend.server.call("user/add_map", new JSONObject(token.toString()).put("map_id", 1));
        MissionDatabase db = MissionDatabase.getInstance();
        db.setUserId(userId);
        JSONArray answers = new JSONArray();
        // Three correct answers with star 3, so the test expects total_star 3 and total_correct 3
        // on the server after the upload.
        for (long id : new long[] {10101, 10102, 10103}) {
            answers.put(new JSONObject().put("id", id).put("answer", "A").put("correct", true).put("elapsed_time", 5.0));
        }
        db.addPendingSubmit(1, new JSONObject().put("chapter_id", 11).put("level_id", 111).put("star", 3).put("type", 1)
                .put("questions", answers));
        db.addPendingFavorite(1, 10101, true);
        // Saves one wrong answer for knowledge 101 and marks the exercise as pending, so the
        // server should list one type for the mission afterwards.
        MissionDatabase.saveExercise(1, 101, "单选题", new JSONArray().put(new JSONObject().put("question_id", 10101)
                .put("answer", "B").put("is_correct", 0)), new JSONObject().put("correct", 0).put("wrong", 1).put("currentIndex", 0));
        db.savePendingExercise(1, 101, "单选题");
        db.saveExamResults(5, new JSONObject().put("exam_id", 5).put("data", new JSONObject().put("stats", new JSONObject())
                .put("user_answer", new JSONArray())).toString());
    }

    @After
    public void clearLocalData() {
        new HomeActivityTest().clearLocalData();
    }

    /**
     * Counts one per row in the three pending tables, plus one if any exam result is unsubmitted;
     * after setup this is 4, as the failure test asserts.
     */
    private static int pendingRows() {
        return MissionDatabase.countRows("TABLE_PENDING_SUBMIT") + MissionDatabase.countRows("TABLE_PENDING_FAVORITE")
                + MissionDatabase.countRows("TABLE_PENDING_EXERCISE") + (MissionDatabase.getInstance().hasUnsubmittedExams() ? 1 : 0);
    }

    @Test
    public void homeUploadsThePendingRowsClearsThemAndFetchesTheFavourites() throws Exception {
        // A server-side favourite that exists only remotely, so the test can see favourites
        // fetched back into the local database as well as the local one (10101) uploaded.
        backend.server.call("user/update_favorite", new JSONObject(token.toString()).put("favorites",
                new JSONArray().put(new JSONObject().put("map_id", 1).put("question_ids", new JSONArray().put(10102)))));
        Robolectric.buildActivity(HomeActivity.class).setup();
        // Waits on both conditions because the upload and the favourite fetch may finish at
        // different times.
        TestBackend.idleUntil(() -> pendingRows() == 0 && MissionDatabase.getInstance().isFavorite(10102));
        assertEquals(0, pendingRows());

        JSONObject progress = backend.server.call("user/maps", token).getJSONArray("maps").getJSONObject(0).getJSONObject("progress");
        assertEquals(3, progress.getInt("total_star"));
        assertEquals(3, progress.getInt("total_correct"));
        assertEquals(10101, backend.server.call("user/all_favorite_ids", token).getJSONArray("favorites").getJSONObject(0)
                .getJSONArray("favorite_ids").getLong(0));
        assertEquals(1, backend.server.call("user/exercise", new JSONObject(token.toString()).put("map_id", 1))
                .getJSONObject("map").getJSONArray("knowledges").getJSONObject(0).getJSONArray("types").length());
        assertNotNull(MissionsProbe.examResult(backend.server, userId, 5));
    }

    @Test
    public void aFailedSyncKeepsThePendingRowsUntilTheNetworkComesBack() throws Exception {
        // Maintenance ends an hour from now in epoch seconds, so every call during the first
        // broadcast fails.
        backend.server.setMaintenance(System.currentTimeMillis() / 1000 + 3600);
        new NetworkChangeReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        String failed = RuntimeEnvironment.getApplication().getString(R.string.sync_failed);
        TestBackend.idleUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        assertEquals(4, pendingRows());

        // A time of 0 lifts maintenance, so the second broadcast's sync can succeed.
        backend.server.setMaintenance(0);
        new NetworkChangeReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestBackend.idleUntil(() -> pendingRows() == 0);
        assertEquals(0, pendingRows());
    }
}
