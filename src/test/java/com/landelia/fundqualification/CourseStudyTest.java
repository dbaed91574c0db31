/*
 * Robolectric tests for studying owned courses: the my-courses list and its exam filter, a
 * course's lesson list with notices and classroom choice, a chapter without lessons, the player's
 * continue prompt and finishing a lesson online or offline, downloaded-video management, and
 * scanning a QR code to play a lesson on the PC. play() opens VideoActivity with the extras the
 * lesson list sends for course 2. leave() backs out through the confirm dialog and waits until the
 * player finishes. In the offline case, leaving puts the finish into CourseCache's pending batch,
 * which syncPending sends later. frame() draws a QR code into an NV21 buffer so the scanner's
 * preview callback can be fed a picture.
 */
package com.landelia.fundqualification;

import static com.landelia.fundqualification.CourseFixtures.open;
import static com.landelia.fundqualification.CourseFixtures.started;
import static com.landelia.fundqualification.CourseFixtures.tapRow;
import static com.landelia.fundqualification.CourseFixtures.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.landelia.fundqualification.model.CourseProgress;
import com.landelia.fundqualification.model.Lesson;
import com.landelia.fundqualification.model.UserSession;
import com.landelia.fundqualification.model.VersionInfo;
import com.landelia.fundqualification.storage.CourseCache;
import com.landelia.fundqualification.storage.MissionDatabase;
import com.landelia.fundqualification.util.AppUtils;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** My courses, a course's lessons, watching a lesson, downloaded videos, QR scan. */
@RunWith(RobolectricTestRunner.class)
public class CourseStudyTest {
    @Rule public TestBackend backend = new TestBackend();

    /** The player as the lesson list starts it for a room of course 2. */
    private static VideoActivity play(int lessonId, int roomId, boolean live) {
        // The course id is fixed at 2; lesson, room and the live flag vary per call.
        return open(VideoActivity.class, new Intent().putExtra("INTENT_COURSE_ID", 2).putExtra("INTENT_LESSON_ID", lessonId)
                .putExtra("ROOM_ID", roomId).putExtra("VIDEO_NAME", "教育目的").putExtra("VIDEO_IS_LIVE", live));
    }

    private static void leave(VideoActivity video) throws InterruptedException {
        // Back asks for confirmation first; confirmDialog answers it, and only then does the
        // player finish, which the wait checks.
        video.onBackPressed();
        CourseFixtures.confirmDialog();
        TestBackend.idleUntil(video::isFinishing);
    }

    /** A camera preview frame (NV21, 640x480) holding the text as a QR code, or blank for null. */
    private static byte[] frame(String text) throws Exception {
        // NV21 holds a full-size luma plane followed by a half-size chroma plane: 640 × 480 × 3 /
        // 2 = 460800 bytes.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        // Every byte starts at 255, so the luma plane is white except where modules are drawn
        // black.
        Arrays.fill(frame, (byte) 255);
        // For null a 1×1 matrix is made but never read, because the loop's text != null test stops
        // all drawing.
        BitMatrix code = text == null ? new BitMatrix(1) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        for (int y = 0; text != null && y < 300; y++) {
            // Dark modules become luma 0 at (y + 90) × 640 + x + 170, centring the 300×300 code
            // with 170 columns on each side (170 + 300 + 170 = 640) and 90 rows above and below
            // (90 + 300 + 90 = 480).
            for (int x = 0; x < 300; x++) if (code.get(x, y)) frame[(y + 90) * 640 + x + 170] = 0;
        }
        return frame;
    }

    @Test
    public void myCoursesFromTheHomeMenuLoadFilterByExamAndOpenTheLessons() throws Exception {
        CourseFixtures user = new CourseFixtures(backend);
        // Courses 1 and 4 are owned before the list loads.
        user.own(1, false);
        user.own(4, false);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).create().get();
        shadowOf(home).clickMenuItem(R.id.menu_my_course);
        MyCourseActivity mine = open(MyCourseActivity.class, started(home).intent);
        RecyclerView list = mine.findViewById(R.id.mission_list);
        // Two rows load, and course 4 is also in CourseCache afterwards.
        TestBackend.idleUntil(() -> list.getAdapter().getItemCount() == 2);
        assertTrue(CourseCache.hasCourse(4));
        mine.findViewById(R.id.filter).performClick();
        CourseFixtures.pick(2); // 全部任务, then newest first: 教师招聘 (4), 教师资格证 (1)
        // The filter's label shows the chosen exam and one row remains; tapping it starts course
        // 1.
        assertEquals("教师资格证", text(mine, R.id.filter));
        assertEquals(1, list.getAdapter().getItemCount());
        tapRow(list, 0);
        assertEquals(1, started(mine).intent.getIntExtra("INTENT_COURSE_ID", 0));
    }

    @Test
    public void anOwnedCoursesLessonsMessagesAndAChosenClassroom() throws Exception {
        new CourseFixtures(backend).own(2, true);
        LessonListActivity lessons = open(LessonListActivity.class, new Intent().putExtra("INTENT_COURSE_ID", 2));
        RecyclerView list = lessons.findViewById(R.id.lesson_list);
        // Both the three lesson rows and the cached course messages are waited for, so the notice
        // screen opened next lists its one message.
        TestBackend.idleUntil(() -> list.getAdapter().getItemCount() == 3 && !CourseCache.getCourseMessages(2).isEmpty());
        lessons.findViewById(R.id.side_text_title).performClick();
        NoticeActivity notices = open(NoticeActivity.class, started(lessons).intent);
        assertEquals(1, ((ListView) notices.findViewById(R.id.message_listview)).getAdapter().getCount());

        tapRow(list, 1); // an ended lesson with two classrooms
        // chooseRoom is a framework DialogFragment; its list's second holder is waited for before
        // enter is tapped.
        TestBackend.idleUntil(() -> lessons.getFragmentManager().findFragmentByTag("chooseRoom") != null);
        RecyclerView rooms = ((DialogFragment) lessons.getFragmentManager().findFragmentByTag("chooseRoom")).getView().findViewById(R.id.recycler_view);
        TestBackend.idleUntil(() -> rooms.findViewHolderForAdapterPosition(1) != null);
        rooms.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.enter).performClick();
        Intent video = started(lessons).intent;
        // Classroom row 1 is room 2022, started as a recording with VIDEO_IS_LIVE false.
        assertEquals(2022, video.getIntExtra("ROOM_ID", 0));
        assertFalse(video.getBooleanExtra("VIDEO_IS_LIVE", true));
    }

    @Test
    public void aChapterWithoutLessonsYetIsListedAlone() throws Exception {
        CourseFixtures courses = new CourseFixtures(backend);
        courses.own(2, true);
        // The lessons are read back as CourseProgress parses the query answer, a type-1 row with
        // id 209 and no lessons is appended, and the list goes into the cache before
        // LessonListActivity opens.
        List stored = new CourseProgress(courses.query(2)).getLessons(false);   // as key 206 stores them
        stored.add(new Lesson(new JSONObject().put("id", 209).put("name", "第二章 心理学").put("type", 1).put("sort", 2)));
        CourseCache.replaceLessons(stored, 2);
        LessonListActivity lessons = open(LessonListActivity.class, new Intent().putExtra("INTENT_COURSE_ID", 2));
        // Four rows: the owned course's three plus the appended chapter, listed alone.
        assertEquals(4, ((RecyclerView) lessons.findViewById(R.id.lesson_list)).getAdapter().getItemCount());
    }

    @Test
    public void aLessonsTabsContinuePromptAndItsFinishOnlineOrQueuedForTheSync() throws Exception {
        CourseFixtures user = new CourseFixtures(backend);
        user.own(2, true);
        ContentValues room = new ContentValues(); // where the player stopped last time in room 2021
        room.put("COURSE_ID", 2);
        room.put("LESSON_ID", 202);
        room.put("ROOM_ID", 2021);
        // 3725 seconds is 3600 + 120 + 5, i.e. 1 h 2 min 5 s, which the prompt shows as 01:02:05.
        room.put("ROOM_WATCH_POSITION", 3725);
        // The row goes straight into TABLE_ROOM before the player opens; the prompt checked below
        // comes from it.
        MissionDatabase.getDatabase().insert("TABLE_ROOM", null, room);
        VideoActivity recording = play(202, 2021, false);
        assertEquals("录播", text(recording, R.id.text_title));
        // A recording's player shows three tabs.
        assertEquals(3, ((TabLayout) recording.findViewById(R.id.tabs)).getTabCount());
        assertEquals("上次观看到 01:02:05，是否继续？", text(recording, R.id.last_position));

        // Leaving the live lesson while online ends with RESULT_OK, and lesson 203 is marked
        // finished both in the session entry (one finished lesson) and on the server.
        VideoActivity live = play(203, 2031, true);
        leave(live);
        assertEquals(Activity.RESULT_OK, shadowOf(live).getResultCode());
        assertEquals(1, UserSession.getInstance().findEntry(2).getFinishedLessons());
        assertTrue(user.query(2).toString().contains("{\"id\":203,\"is_finished\":true,\"is_bought\":false}"));

        // The saved network info is cleared so that the next leave queues its finish in the
        // pending batch, then restored before syncPending sends that batch.
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        leave(play(203, 2031, true));
        assertEquals(1, CourseCache.getPendingRoomUploadJson().getJSONArray("batch").length());
        shadowOf(network).setActiveNetworkInfo(online);
        AppUtils.getInstance().syncPending(); // 209
        // The batch must empty once the sync has gone through.
        TestBackend.idleUntil(() -> CourseCache.getPendingRoomUploadJson().optJSONArray("batch").length() == 0);
        assertEquals(0, CourseCache.getPendingRoomUploadJson().getJSONArray("batch").length());
    }

    @Test
    public void downloadedVideosFromTheSettingsShowFreeSpaceSelectAllAndDelete() throws Exception {
        new CourseFixtures(backend).own(2, true);
        // Robolectric's StatFs uses 4096-byte blocks, so the 262144 free blocks are 262144 × 4096
        // = 1073741824 bytes.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 262144, 262144); // the device's storage
        SettingActivity settings = open(SettingActivity.class, new Intent());
        settings.findViewById(R.id.video_management_layout).performClick();
        IntentForResult start = started(settings);
        // The settings screen starts video management with request code 23.
        assertEquals(23, start.requestCode);
        VideoManagementActivity videos = open(VideoManagementActivity.class, start.intent);
        // 1073741824 bytes are shown as 1.00 GB.
        assertEquals("剩余空间 1.00 GB", text(videos, R.id.text_left_space));
        // Used blocks are 1000000 − 262144 = 737856, 73.8% of the total, and the bar reads 74.
        assertEquals(74, ((ProgressBar) videos.findViewById(R.id.left_space_progress)).getProgress());
        // nothing is ever downloaded here (no video SDK), so select-all finds nothing to delete
        videos.findViewById(R.id.side_text_title).performClick();
        assertFalse(videos.findViewById(R.id.button_delete_video).isEnabled());
        // performClick calls the listener even on a disabled view, so the delete confirmation
        // still appears and is answered.
        videos.findViewById(R.id.button_delete_video).performClick();
        CourseFixtures.confirmDialog();
        TestBackend.idleUntil(() -> shadowOf(videos).getResultCode() == Activity.RESULT_OK);
        assertEquals(Activity.RESULT_OK, shadowOf(videos).getResultCode());
    }

    @Test
    public void thePcPagesQrCodeScannedFromALessonsVideoStartsItOnThePc() throws Exception {
        new CourseFixtures(backend).own(2, true);
        // The server's configs are stored on AppUtils before the player opens.
        AppUtils.getInstance().setAccount(new VersionInfo(backend.server.call("meta/configs", new JSONObject()).getJSONObject("configs")));
        VideoActivity video = play(203, 2031, true);
        video.findViewById(R.id.side_text_title).performClick(); // 电脑观看
        IntentForResult scan = started(video);
        QRScannerActivity scanner = open(QRScannerActivity.class, scan.intent);
        SurfaceView surface = scanner.findViewById(R.id.sfv_camera);
        // Robolectric's fake surface holder creates no surface by itself, so every registered
        // callback is told surfaceCreated before the camera is read from the scanner.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder()); // the camera's surface appears
        }
        Camera camera = scanner.cameraPreview.getCamera();
        // The preview size is set to 640×480 to match the buffer layout from frame().
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(640, 480);
        camera.setParameters(parameters);

        // The main looper is moved on 200 ms before and after the blank frame so delayed work
        // runs; the scanner must still be open after that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        shadowOf(camera).invokePreviewCallback(frame(null)); // nothing readable: scanning goes on
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(scanner.isFinishing());
        String page; // the code that the PC page (config qr_url) shows now
        // The \A delimiter makes Scanner.next() return the whole stream, and the regex keeps only
        // the text of the code paragraph.
        try (InputStream in = new URL("http://files.example/qr/").openStream()) {
            page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        String code = page.replaceAll("(?s).*<p id=\"code\">([^<]+)</p>.*", "$1");
        // scanResult is read right after the callback returns, so decoding must finish within the
        // callback.
        shadowOf(camera).invokePreviewCallback(frame(code));
        assertEquals(code, scanner.scanResult);
        TestBackend.idleUntil(scanner::isFinishing);
        assertEquals("已在电脑上开始直播", ShadowToast.getTextOfLatestToast());
        // The scan's OK result is handed to the player by hand, and the player must finish on it.
        shadowOf(video).receiveResult(scan.intent, Activity.RESULT_OK, null);
        assertTrue(video.isFinishing());
    }
}
