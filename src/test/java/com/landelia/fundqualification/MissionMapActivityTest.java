/*
 * Robolectric tests cover the mission map screen and the screens it leads to: the chapter list and
 * its lock dialog, offline package download and version update, the live course banner, statistics
 * with sharing, and the more-patterns menu. Each test adds a map for the logged-in user on the
 * backend server, then opens the map from HomeActivity's list as a user would, so the map runs on
 * the intent that home builds. Downloads are driven by hand. The screen shows a size dialog;
 * confirming it starts a FileDownloadService intent, which the test builds and runs itself.
 * Outcomes are read from MissionDatabase tables, the download status text, dialogs and
 * notifications. The mission database persists between tests, so its tables are emptied first.
 */
package com.landelia.fundqualification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import apiserver.MapPackagesProbe;

import com.landelia.fundqualification.dialog.ShareDialog;
import com.landelia.fundqualification.model.LevelGroup;
import com.landelia.fundqualification.model.UserSession;
import com.landelia.fundqualification.service.FileDownloadService;
import com.landelia.fundqualification.storage.MissionDatabase;
import com.landelia.fundqualification.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MissionMapActivityTest {
    @Rule public TestBackend backend = new TestBackend();

    /** The mission database outlives a test in the sandbox: start empty, without the map tutorial. */
    @Before
    public void clearLocalData() {
        MissionDatabase.getInstance();
        for (String table : new String[] {"TABLE_MISSION", "TABLE_CHAPTER", "TABLE_LEVEL", "TABLE_QUESTION",
                "TABLE_DOWNLOADED_MISSION", "TABLE_MISTAKE", "TABLE_PENDING_SUBMIT", "TABLE_EXERCISE_DATA"}) {
            // A null where clause deletes every row, so each listed table starts the test empty.
            MissionDatabase.getDatabase().delete(table, null, null);
        }
        AppUtils.getInstance().putBooleanSetting("NEW_TO_MISSION_MAP", false);
    }

    private void addMission(int mapId) throws Exception {
        // Logs in afresh and keeps only the token field, so each addMission call carries a clean
        // request object.
        JSONObject token = new JSONObject().put("token", backend.login("13800000001").getString("token"));
        // The user is given 100 crystals before add_map, so a map with a price can also be added
        // without a shortfall.
        backend.server.call("user/get", token).getJSONObject("user").put("crystals", 100);
        // The token is copied before map_id is put, keeping the token object free of request
        // fields.
        backend.server.call("user/add_map", new JSONObject(token.toString()).put("map_id", mapId));
    }

    /** Opens the map from its home row, as a user does. */
    private static MissionMapActivity openFromHome() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.mission_list);
        // With one map added, home is expected to hold two items, and the map's row is clicked at
        // position 1; the wait covers the list loading asynchronously.
        TestBackend.idleUntil(() -> list.getAdapter().getItemCount() == 2);
        // The RecyclerView only binds view holders after measure and layout, so a 1080×1920 pass
        // is needed or findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The map is built from the very intent home started, so it receives the extras home puts
        // on it.
        return Robolectric.buildActivity(MissionMapActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private MissionMapActivity openMap(int mapId) throws Exception {
        addMission(mapId);
        return openFromHome();
    }

    private static void await(BooleanSupplier condition) throws Exception {
        TestBackend.idleUntil(condition);
        // The condition is checked again after idleUntil returns, so a wait that ended without it
        // holding fails the test here instead of at a later, less clear assertion.
        assertTrue(condition.getAsBoolean());
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Confirms the latest dialog and runs the service that the screen started, as the framework would. */
    private static void confirmAndRunService(boolean batch) {
        // Confirming posts work to the main looper; idling runs it so that the service start is
        // recorded before it is read.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(FileDownloadService.class.getName(), intent.getComponent().getClassName());
        // The default passed is !batch, so a missing IS_BATCH_DOWNLOAD extra fails the check
        // whichever value is expected.
        assertEquals(batch, intent.getBooleanExtra("IS_BATCH_DOWNLOAD", !batch));
        // Robolectric records started services without running them, so the service is created and
        // given one start command (flags 0, start id 1) by hand.
        Robolectric.buildService(FileDownloadService.class, intent).create().startCommand(0, 1);
    }

    /** Waits for the package-size dialog (size from the Content-Length: a few KB), confirms it, downloads. */
    private static void confirmDownload() throws Exception {
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && message(latestDialog()).contains("离线包大小0.0MB"));
        confirmAndRunService(false);
    }

    private static long questions(String where, String... args) {
        // Counts rows of TABLE_QUESTION; a null where counts all of them.
        return DatabaseUtils.queryNumEntries(MissionDatabase.getDatabase(), "TABLE_QUESTION", where, args);
    }

    private static boolean progressShowing() {
        // True while any ProgressDialog shown in the test is still on screen; a finished download
        // must leave none showing.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing());
    }

    @Test
    public void chaptersShowLevelsAndStarsAndAnOpenChapterOpensItsLevels() throws Exception {
        MissionMapActivity map = openMap(1);
        assertEquals("综合素质（中学）", ((TextView) map.findViewById(R.id.text_title)).getText().toString());
        ListView chapters = map.findViewById(R.id.mission_map_listview);
        assertEquals(2, chapters.getAdapter().getCount());
        View first = chapters.getAdapter().getView(0, null, chapters);
        assertEquals("职业理念", ((TextView) first.findViewById(R.id.mission_map_list_content)).getText());
        // Map 1's first chapter has 3 levels and 0 of 9 stars, that is 3 stars a level; the
        // statistics test's 12 stars for 4 levels agrees.
        assertEquals("关卡 0/3", ((TextView) first.findViewById(R.id.mission_map_list_level)).getText());
        assertEquals("星星 0/9", ((TextView) first.findViewById(R.id.mission_map_list_star)).getText());
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // Writing the chapter through Java serialization and reading it back shows a LevelGroup
        // survives saved state with its level 111 intact.
        new ObjectOutputStream(saved).writeObject(chapters.getAdapter().getItem(0));   // a chapter as saved state keeps it
        LevelGroup chapter = (LevelGroup) new ObjectInputStream(new ByteArrayInputStream(saved.toByteArray())).readObject();
        assertEquals(((LevelGroup) chapters.getAdapter().getItem(0)).findLevel(111).getName(), chapter.findLevel(111).getName());
        chapters.performItemClick(first, 0, 0);
        Intent levels = shadowOf(map).getNextStartedActivity();
        assertEquals(LevelListActivity.class.getName(), levels.getComponent().getClassName());
        // Tapping the open first chapter starts LevelListActivity for chapter 11.
        assertEquals(11, levels.getIntExtra("CHAPTER_ID", 0));
    }

    @Test
    public void aLockedChapterShowsTheLockDialogInsteadOfOpening() throws Exception {
        MissionMapActivity map = openMap(1);
        ListView chapters = map.findViewById(R.id.mission_map_listview);
        // The second chapter is locked while the first is unfinished, so the click starts nothing
        // and shows the lock message instead.
        chapters.performItemClick(chapters.getAdapter().getView(1, null, chapters), 1, 1);
        assertNull(shadowOf(map).getNextStartedActivity());
        assertEquals("请先完成前面的章节", message(latestDialog()));
    }

    @Test
    public void theOfflineMapDownloadsFillsTheQuestionsAndReadsAlreadyOffline() throws Exception {
        MissionMapActivity map = openMap(1);
        map.findViewById(R.id.download_layout).performClick();
        confirmDownload();
        await(() -> "已离线".contentEquals(((TextView) map.findViewById(R.id.download_status)).getText()));
        // downloadedMapVersion gives the stored package version for map 1: 1 after this download,
        // and -1 when nothing is stored, as the failure test expects.
        assertEquals(1, MissionDatabase.downloadedMapVersion(1));
        assertEquals(9, questions(null));   // map 1's three knowledge points
        assertFalse(progressShowing());
    }

    @Test
    public void aPackageThatFailsToDownloadLeavesTheMapOnline() throws Exception {
        MissionMapActivity map = openMap(1);
        // Removes the package at the mission's URL from the server, so the download that follows
        // fails.
        MapPackagesProbe.withdraw(backend.server, map.mission.getUrl());
        map.findViewById(R.id.download_layout).performClick();
        confirmDownload();
        await(() -> "下载离线地图".contentEquals(((TextView) map.findViewById(R.id.download_status)).getText()));
        assertEquals(-1, MissionDatabase.downloadedMapVersion(1));
        assertEquals(0, questions(null));
        assertFalse(progressShowing());
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // The failed download leaves notification 1 carrying the failure text.
        assertEquals("下载失败", shadowOf(notifications).getNotification(1).extras.getCharSequence("android.text").toString());
    }

    @Test
    public void aNewerVersionIsOfferedAndTheUpdateRemovesItsDeletedQuestions() throws Exception {
        MissionMapActivity map = openMap(1);
        map.findViewById(R.id.download_layout).performClick();
        confirmDownload();
        await(() -> MissionDatabase.downloadedMapVersion(1) == 1);
        // Publishes version 2 of map 1, in which question 10101 of knowledge point 101 carries
        // status 1; the checks below expect it removed after the update.
        MapPackagesProbe.update(backend.server, 1, new JSONArray().put(new JSONObject().put("id", 10101).put("knowledge_id", 101).put("status", 1)));

        // A second map instance on the same intent checks the version on start and offers the new
        // version 2.
        Robolectric.buildActivity(MissionMapActivity.class, map.getIntent()).setup();
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && message(latestDialog()).contains("新版本2"));
        // An update is started as a batch download, unlike the first download, which is not.
        confirmAndRunService(true);
        await(() -> MissionDatabase.downloadedMapVersion(1) == 2);
        // Nine questions minus the removed 10101 leave 8, and none with that id.
        assertEquals(8, questions(null));
        assertEquals(0, questions("_id=?", "10101"));
    }

    @Test
    public void todaysLiveCourseShowsItsTextAndOpensTheLivePage() throws Exception {
        // The device clock reads today's noon in China, before today's live course (19:00-21:00) ends.
        ZoneId china = ZoneId.of("Asia/Shanghai");
        long noon = LocalDate.now(china).atTime(12, 0).atZone(china).toInstant().toEpochMilli();
        // The app's NTP_TIME_DIFF offset is set so that its corrected clock reads noon. The
        // difference always lies within one day (at most 86,400,000 ms), so the int cast cannot
        // overflow. For example, a host time of 09:00 in Shanghai gives +10,800,000.
        AppUtils.getInstance().putIntSetting("NTP_TIME_DIFF", (int) (noon - System.currentTimeMillis()));
        TimeZone zone = TimeZone.getDefault();
        // The default zone is Shanghai only while the map opens; finally restores it so other
        // tests keep their own zone even if opening fails.
        TimeZone.setDefault(TimeZone.getTimeZone(china));
        MissionMapActivity map;
        try {
            map = openMap(4);
        } finally {
            TimeZone.setDefault(zone);
        }
        TextView live = map.findViewById(R.id.to_live_course);
        assertEquals(View.VISIBLE, live.getVisibility());
        assertEquals("今日直播课 19:00-21:00，点击进入", live.getText().toString());

        live.performClick();
        // Opening the live page is asynchronous, so the test waits until some activity has been
        // started before taking it.
        await(() -> shadowOf(map).peekNextStartedActivity() != null);
        Intent page = shadowOf(map).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://files.example/live/live-412.html", page.getStringExtra("URL"));
    }

    /** Plays one level on the stand-in: one right and one wrong answer in 90 s. */
    private void play(int levelId, int star) throws Exception {
        // Question 10101 is answered right and 10102 wrong, 45 s each; the statistics later read 2
        // answered and 50 percent correct, 1 of 2.
        JSONArray answers = new JSONArray().put(new JSONObject().put("id", 10101).put("correct", true).put("elapsed_time", 45))
                .put(new JSONObject().put("id", 10102).put("answer", "AB").put("correct", false).put("elapsed_time", 45));
        // The submit log places the level under map 1 and chapter 11, with the given star count.
        backend.server.call("user/submit", new JSONObject().put("token", UserSession.getInstance().getToken()).put("logs", new JSONArray()
                .put(new JSONObject().put("map_id", 1).put("data", new JSONArray().put(new JSONObject().put("chapter_id", 11)
                        .put("level_id", levelId).put("star", star).put("type", 1).put("questions", answers))))));
    }

    @Test
    public void statisticsShowLocalDataRefreshedByKey5AndShareOpensTheShareDialog() throws Exception {
        addMission(1);
        // Level 111 is played before home loads, so the home list already carries 1 level and 3
        // stars.
        play(111, 3);
        MissionMapActivity map = openFromHome();
        // Level 112 is played after home's list was loaded, so the first statistics screen still
        // shows only level 111's result.
        play(112, 2);   // after the home list was loaded: the statistics' key 5 brings it
        map.findViewById(R.id.data).performClick();
        Intent started = shadowOf(map).getNextStartedActivity();
        MissionInfoActivity info = Robolectric.buildActivity(MissionInfoActivity.class, started).setup().get();
        int[] ids = {R.id.text_now_level, R.id.text_now_star, R.id.text_answer_question, R.id.text_correct_precent, R.id.text_ranking,
                R.id.beyond_super_scholar};
        // 1/4 levels and 3/12 stars come from level 111 alone; rank 1 of 1 since only this user
        // played.
        String[] shown = {"1/4", "3/12", "2", "50", "排名 1 / 1", "超越了0%的学霸"};
        for (int i = 0; i < ids.length; i++) assertEquals(shown[i], ((TextView) info.findViewById(ids[i])).getText().toString());

        // Waits for the session's refreshed map 1 to total 3 + 2 = 5 stars, after which a new
        // statistics screen shows 2/4 levels.
        await(() -> UserSession.getInstance().findPosition(1).getTotalStar() == 5);
        MissionInfoActivity again = Robolectric.buildActivity(MissionInfoActivity.class, started).setup().get();
        assertEquals("2/4", ((TextView) again.findViewById(R.id.text_now_level)).getText().toString());
        shadowOf(again).clickMenuItem(R.id.share);
        shadowOf(Looper.getMainLooper()).idle();
        // The share menu item shows a ShareDialog fragment under the tag "dialog".
        assertTrue(again.getFragmentManager().findFragmentByTag("dialog") instanceof ShareDialog);
    }

    @Test
    public void morePatternsOpenPapersAndTheExerciseBookWaitsForTheOfflineMap() throws Exception {
        MissionMapActivity map = openMap(1);
        map.findViewById(R.id.title_button_side).performClick();
        Intent started = shadowOf(map).getNextStartedActivity();
        MorePatternsActivity more = Robolectric.buildActivity(MorePatternsActivity.class, started).setup().get();
        more.findViewById(R.id.paper_practice).performClick();
        Intent papers = shadowOf(more).getNextStartedActivity();
        assertEquals(PaperPracticeActivity.class.getName(), papers.getComponent().getClassName());
        assertTrue(papers.getBooleanExtra("IS_REAL", false));
        more.findViewById(R.id.periodical_simulation).performClick();
        // The default here is true, so a missing IS_REAL extra also fails the check that
        // periodical simulation passes false.
        assertFalse(shadowOf(more).getNextStartedActivity().getBooleanExtra("IS_REAL", true));

        more.findViewById(R.id.exercise_books).performClick();   // not downloaded: back to the map's download
        // This confirmation is a framework AlertDialog, not a support one, so it is read through
        // ShadowAlertDialog.
        android.app.AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("练习册需要先下载离线地图，现在去下载吗？", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(more.isFinishing());
        // The result code of the finished menu is handed to the map as the framework would; the
        // map answers by offering the download, which is confirmed next.
        shadowOf(map).receiveResult(started, shadowOf(more).getResultCode(), null);
        confirmDownload();
        await(() -> MissionDatabase.downloadedMapVersion(1) == 1);

        // Once the package is stored, a new menu on the same intent opens the exercise book
        // instead of asking.
        MorePatternsActivity again = Robolectric.buildActivity(MorePatternsActivity.class, started).setup().get();
        again.findViewById(R.id.exercise_books).performClick();
        await(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(ExerciseBookActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertEquals(9, UserSession.getInstance().findPosition(1).getAllCount());   // key 300, as in the package
    }
}
