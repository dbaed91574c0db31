/*
 * Robolectric tests that drive mission 1's practice, exam, error-library and favourites screens
 * against the backend held by the TestBackend rule, then check both the screens and the server's
 * records. Most tests start with login(), which empties the local stores and seeds a user through
 * call(). They open a screen with build() or via(), and from() and takeExam() chain these. A
 * button tap is followed by waiting for the started intent and then for the screen's first
 * request. Rows and WebView pages exist only after layout() at 1080x1920, so row() and page() lay
 * out first. Answers go in through the page's JS-prompt client, sheet results come back through
 * sendResult(), and offline() toggles network state around the sync checks.
 */
package com.landelia.fundqualification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import apiserver.MapPackagesProbe;
import apiserver.MissionsProbe;

import com.landelia.fundqualification.adapter.BannerPagerAdapter;
import com.landelia.fundqualification.adapter.PagesProbe;
import com.landelia.fundqualification.model.ExamInfo;
import com.landelia.fundqualification.model.QuestionAnswer;
import com.landelia.fundqualification.model.UserSession;
import com.landelia.fundqualification.storage.MissionDatabase;
import com.landelia.fundqualification.util.AppUtils;
import com.landelia.fundqualification.util.DbStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

/** The exercise book, practice, answer sheets, papers and mock exams, error library, explanations, favourites. */
@RunWith(RobolectricTestRunner.class)
public class PracticeAndExamsTest {
    /**
     * Supplies the server that call() and the probes talk to, and the login used to obtain a
     * token.
     */
    @Rule public TestBackend backend = new TestBackend();
    /**
     * Set by login() and added to every request body by call(), so call() only acts as the seeded
     * user after login() has run.
     */
    private String token;
    /**
     * The network and proxy port saved by offline(true) and put back by offline(false).
     */
    private NetworkInfo network;
    private String proxyPort;

    /**
     * Builds an object from alternating key/value arguments, for example json("id", 1, "answer",
     * "A") gives {"id":1,"answer":"A"}; a repeated key keeps its last value. An odd argument count
     * or a non-String key throws inside the try and comes out as IllegalStateException.
     */
    private static JSONObject json(Object... keysAndValues) {
        try {
            JSONObject json = new JSONObject();
            // Steps by two, so element i is a key and element i + 1 is its value.
            for (int i = 0; i < keysAndValues.length; i += 2) json.put((String) keysAndValues[i], keysAndValues[i + 1]);
            return json;
        } catch (Exception e) {
            // Wrapping the checked JSONException lets callers, including the lambdas passed to
            // idleUntil, use the result without declaring exceptions.
            throw new IllegalStateException(e);
        }
    }

    private JSONObject call(String path, Object... keysAndValues) {
        try {
            // The token is put after the caller's pairs, so any "token" key the caller passes is
            // replaced by the logged-in one.
            return backend.server.call(path, json(keysAndValues).put("token", token));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Empty local stores; a user who passed mission 1's first level with 10102 wrong; the mission in the session. */
    private void login() throws Exception {
        MissionDatabase.getInstance();
        // Rows are deleted and the tables are kept. In LIKE, '_' matches any single character, so
        // the pattern selects every name that is TABLE followed by at least one more character.
        Cursor tables = MissionDatabase.getDatabase().rawQuery("SELECT name FROM sqlite_master WHERE name LIKE 'TABLE_%'", null);
        while (tables.moveToNext()) MissionDatabase.getDatabase().delete(tables.getString(0), null, null);
        tables.close();
        DbStore.getInstance();
        DbStore.clearExams();
        DbStore.clearExamInfos();
        // The response gives both the token used by later calls and the user id set at the end.
        JSONObject login = backend.login("13800000001");
        token = login.getString("token");
        // The map is added first because the submit below and the user/maps lookup both refer to
        // map_id 1.
        call("user/add_map", "map_id", 1);
        // Three answers for level 111 of chapter 11: 10101 and 10103 right, 10102 wrong, so 10102
        // later appears as a mistake.
        JSONArray answers = new JSONArray().put(json("id", 10101, "answer", "A", "correct", true))
                .put(json("id", 10102, "answer", "AB", "correct", false)).put(json("id", 10103, "answer", "B", "correct", true));
        call("user/submit", "logs", new JSONArray().put(json("map_id", 1, "data", new JSONArray().put(
                json("chapter_id", 11, "level_id", 111, "star", 2, "type", 1, "questions", answers)))));
        // Clearing first leaves mission 1, built from the server's user/maps answer, as the only
        // session position.
        UserSession.getInstance().getPositions().clear();
        UserSession.getInstance().addPosition(new ExamInfo(call("user/maps", "map_id", 1).getJSONArray("maps").getJSONObject(0)), true);
        MissionDatabase.getInstance().setUserId(login.getJSONObject("user").getLong("id"));
    }

    /** A practice upload of one answer (a wrong one becomes a mistake). */
    private void practised(int knowledgeId, String type, long questionId, String answer, int correct) {
        // Sends one answer together with stats for that answer alone. With correct = 0 the stats
        // are correct 0, wrong 1; with correct = 1 they are correct 1, wrong 0.
        call("user/exercise", "map_id", 1, "knowledge_id", knowledgeId, "type", type,
                "data", new JSONArray().put(json("question_id", questionId, "answer", answer, "is_correct", correct)),
                "stats", json("correct", correct, "wrong", 1 - correct, "currentIndex", 0));
    }

    /** The stand-in's practice stats of a type of 教育观 (301 {map_id}). */
    private JSONObject saved(String type) throws Exception {
        // Reads the first knowledge of map 1 and scans its types. The result is null when no type
        // matches, so a caller's getInt would then fail with a NullPointerException.
        JSONArray types = call("user/exercise", "map_id", 1).getJSONObject("map").getJSONArray("knowledges").getJSONObject(0).getJSONArray("types");
        for (int i = 0; i < types.length(); i++) if (types.getJSONObject(i).getString("type").equals(type)) return types.getJSONObject(i).getJSONObject("stats");
        return null;
    }

    /** A map update adds two 单选题 to 教育观 (three in all). */
    private void moreQuestions() throws Exception {
        JSONArray more = new JSONArray();
        // The bounds are inclusive, so two questions, 10104 and 10105, are added. Each has correct
        // answer A and the choices A and B.
        for (long id = 10104; id <= 10105; id++) {
            more.put(json("id", id, "knowledge_id", 101, "type", "单选题", "content", "题" + id, "subjective", 0, "score", 1, "status", 0,
                    "answer", json("answer", "A"), "selections", new JSONArray().put(json("mark", "A", "value", "对")).put(json("mark", "B", "value", "错"))));
        }
        // Hands the new questions for map 1 to the backend server, so later map downloads include
        // them.
        MapPackagesProbe.update(backend.server, 1, more);
    }

    /** Offline: no active network, and the stand-in can't be reached either. */
    private void offline(boolean off) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // State is saved only when going offline. Two offline(true) calls in a row would overwrite
        // the saved values with the offline ones.
        if (off) {
            network = manager.getActiveNetworkInfo();
            proxyPort = System.getProperty("http.proxyPort");
        }
        // Port 1 while offline. On the way back, System.setProperty throws on a null value, so
        // offline(false) needs an earlier offline(true) that found http.proxyPort set.
        System.setProperty("http.proxyPort", off ? "1" : proxyPort);
        // A null active network is how the app sees that there is no connection at all.
        shadowOf(manager).setActiveNetworkInfo(off ? null : network);
    }

    private static String text(Object root, int id) {
        // Looks the id up in an Activity or a View. The id must belong to a TextView, or the cast
        // fails.
        return ((TextView) (root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id))).getText().toString();
    }

    private static void idle() throws InterruptedException {   // until the screen's request is answered
        // Waits while the latest dialog is a ProgressDialog still showing. If no dialog was ever
        // shown, the condition holds at once and nothing waits.
        TestBackend.idleUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()));
    }

    private static <T extends Activity> T build(Class<T> type, Intent intent) {
        // setup() runs the activity through create, start, resume and visible. The window then
        // also gets focus.
        return Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true).get();
    }

    /** Taps a button that opens a screen; returns it, its first request answered. */
    private static <T extends Activity> T via(Activity from, View button, Class<T> type) throws InterruptedException {
        button.performClick();
        // peek leaves the intent queued so the next line can take it. Taking it also keeps it from
        // being seen by a later via() on the same screen.
        TestBackend.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails fast if the button opened a different screen than the caller expects.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T screen = build(type, intent);
        // Waits for the new screen's progress dialog, so callers see the answered first request.
        idle();
        return screen;
    }

    /** Opens a screen of mission 1 and from it, by a button, another. */
    private static <T extends Activity> T from(Class<? extends Activity> screen, int button, Class<T> type) throws InterruptedException {
        // Every screen reached this way is opened for mission 1.
        Activity from = build(screen, new Intent().putExtra("MISSION_ID", 1));
        return via(from, from.findViewById(button), type);
    }

    /** A row of a list, laid out. */
    private static View row(AbsListView list, int position) {
        // Children exist only after layout. The index is relative to the first visible position,
        // so a row scrolled out of view gives null.
        layout(list);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static void layout(View view) {
        // EXACTLY specs force a fixed 1080x1920 portrait size, so lists and pagers create the same
        // children on every run.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    private static WebView page(ViewPager pager, int position) {
        // Laying the pager out makes its adapter create the pages that PagesProbe then reads.
        layout(pager);
        return PagesProbe.page((BannerPagerAdapter) pager.getAdapter(), position);
    }

    /** The page on screen answers through prompt(), as its JS-prompt client reads it; the pager may move on. */
    private static void answer(ViewPager pager, String answer, int correct) {
        WebView page = page(pager, pager.getCurrentItem());
        // Sends the JSON answer as the prompt's default value with an empty message. The ad prompt
        // in the explanation test uses the message instead, which is how the client tells the two
        // apart.
        shadowOf(page).getWebChromeClient().onJsPrompt(page, "file:///android_asset/html/", "",
                json("answer", answer, "is_correct", correct).toString(), new JsPromptResult(result -> { }));
        // Advances the main looper 600 ms, so delayed work such as moving to the next page runs
        // before the caller checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private static void sendResult(Activity to, Intent request, Activity from) {
        // Hands from's result code and intent to to, as if from had finished. request must be the
        // same intent that to started, or the result is not matched.
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** The exercise book of mission 1 (map downloaded) from more patterns, stats loaded (300, 301). */
    private static ExerciseBookActivity book() throws Exception {
        // The mission is marked downloaded first so the exercise book can be opened from more
        // patterns.
        MissionDatabase.saveDownloadedMission(1, 1);
        return from(MorePatternsActivity.class, R.id.exercise_books, ExerciseBookActivity.class);
    }

    /** 教育观 (row 1 of the first chapter), expanded. */
    private static ExpandableListView level(ExerciseBookActivity book) {
        ExpandableListView chapters = book.findViewById(R.id.exercise_listview);
        // performItemClick toggles a group, so it is only clicked while the group is collapsed. A
        // repeat call then never collapses it, and row 1 exists only once chapter 0 is open.
        if (!chapters.isGroupExpanded(0)) chapters.performItemClick(row(chapters, 0), 0, 0);
        ExpandableListView level = (ExpandableListView) row(chapters, 1);
        // The same guard for the level's own list, whose rows after the header are the question
        // types.
        if (!level.isGroupExpanded(0)) level.performItemClick(row(level, 0), 0, 0);
        return level;
    }

    /** Practises a type of 教育观: row 1 单选题, 2 多选题, 3 判断题. */
    private static ExerciseActivity practise(ExerciseBookActivity book, int typeRow) throws Exception {
        // Row 0 of the level list is its header, so typeRow starts at 1.
        return via(book, row(level(book), typeRow).findViewById(R.id.button_practice), ExerciseActivity.class);
    }

    /** Practice of 教育观's three 单选题, 10101 answered wrong before (the pager starts at 10104). */
    private ExerciseActivity practiseAfterAWrongFirstAnswer() throws Exception {
        login();
        moreQuestions();
        // 10101 is recorded wrong and 10104 and 10105 are new, so practice opens at index 1, the
        // first question not yet answered.
        practised(101, "单选题", 10101, "B", 0);
        return practise(book(), 1);
    }

    /** Taps a paper of the list (its row expands) and returns the row. */
    private static View paper(PaperPracticeActivity papers, int position) {
        AbsListView list = papers.findViewById(R.id.listview);
        // Fetches the row again after the click because the expanded row is laid out anew.
        list.performItemClick(row(list, position), position, position);
        return row(list, position);
    }

    /** Starts a paper: real papers (R.id.paper_practice) or mock exams. */
    private static ExamExerciseActivity takeExam(int button, int position) throws Exception {
        PaperPracticeActivity papers = from(MorePatternsActivity.class, button, PaperPracticeActivity.class);
        // The tapped paper row is the one that shows the start button used here.
        return via(papers, paper(papers, position).findViewById(R.id.practice_start), ExamExerciseActivity.class);
    }

    /** The error library from the mission map, with 10102 (教育观), 10201 (学生观) and 10303 (教育法律) wrong. */
    private ErrorLibraryActivity errorLibrary() throws Exception {
        login();
        // With 10102 from login() there are three mistakes in three knowledges: 101, 102 and 103.
        practised(102, "单选题", 10201, "B", 0);
        practised(103, "判断题", 10303, "A", 0);
        return from(MissionMapActivity.class, R.id.btn_mistake_collection, ErrorLibraryActivity.class);
    }

    /** A practice button of the error library opens the explanations with the questions (getCourses). */
    private static MistakeExplainActivity practiseMistakes(ErrorLibraryActivity library, View row) throws Exception {
        return via(library, row.findViewById(R.id.button_practice), MistakeExplainActivity.class);
    }

    private static List<QuestionAnswer> questions() {
        // Reads the question list that the screen just opened has set on AppUtils, so it reflects
        // the most recent screen.
        return AppUtils.getInstance().getCourses();
    }

    @Test
    public void exerciseBookShowsChaptersLevelsAndTypeCountsALockedLevelDoesNotOpen() throws Exception {
        login();
        practised(101, "多选题", 10102, "A", 0);
        ExerciseBookActivity book = book();
        // Nine questions counted for the downloaded mission.
        assertEquals("共9道题", text(book, R.id.text_total));
        ExpandableListView chapters = book.findViewById(R.id.exercise_listview);
        // Before level() opens chapter 0, row 1 is the second chapter header. The click only shows
        // the unlock dialog.
        chapters.performItemClick(row(chapters, 1), 1, 1);   // 法律法规: no level passed yet
        assertFalse(chapters.isGroupExpanded(1));
        // The dialog's message view holds the unlock_after_pass text.
        assertEquals(book.getString(R.string.unlock_after_pass), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
        ExpandableListView level = level(book);
        // Once chapter 0 is open, row 2 is the next level, which stays closed when tapped.
        ExpandableListView locked = (ExpandableListView) row(chapters, 2);   // 学生观
        locked.performItemClick(row(locked, 0), 0, 0);
        assertFalse(locked.isGroupExpanded(0));
        // 单选题 has only 10101, not yet practised here. The 多选题 row counts 10102, which was uploaded
        // wrong just before.
        assertEquals("答对0题 答错0题 未答1题", text(row(level, 1), R.id.question_count));
        assertEquals("答对0题 答错1题 未答0题", text(row(level, 2), R.id.question_count));
        ExerciseActivity practice = practise(book, 2);
        // The 多选题 practice receives its questions in EXERCISE_DATA, starting with 10102.
        assertEquals(10102, new JSONArray(practice.getIntent().getStringExtra("EXERCISE_DATA")).getJSONObject(0).getLong("question_id"));
    }

    @Test
    public void practiceMarksAndCountsAnswersMovesOnWhenRightExplainsReportsFavouritesBackUploads() throws Exception {
        login();
        moreQuestions();
        ExerciseActivity practice = practise(book(), 1);
        ViewPager pager = practice.findViewById(R.id.view_pager);
        // A wrong answer keeps the pager on the question and turns the explain button into a
        // retry.
        answer(pager, "B", 0);   // wrong: the explanation shows, it stays
        assertEquals(practice.getString(R.string.retry_question), text(practice, R.id.btn_see_explain));
        practice.findViewById(R.id.btn_see_explain).performClick();   // a retry clears it
        assertEquals(practice.getString(R.string.see_explain), text(practice, R.id.btn_see_explain));
        // A right answer moves on, so the title shows 2/3 for page 1, question 10104.
        answer(pager, "A", 1);
        assertEquals("2/3", text(practice, R.id.text_title));
        practice.findViewById(R.id.btn_see_explain).performClick();
        // The explain button asks the current page, index 1, to show its parse.
        assertEquals("javascript:showParse(1)", shadowOf(page(pager, 1)).getLastLoadedUrl());
        practice.findViewById(R.id.btn_fix_error).performClick();
        // The error-report button starts a screen carrying the current question's id.
        assertEquals(10104, shadowOf(practice).getNextStartedActivity().getLongExtra("INTENT_QUESTION_ID", 0));
        practice.findViewById(R.id.btn_favorite).performClick();
        TestBackend.idleUntil(() -> call("user/all_favorite_ids").toString().contains("10104"));
        practice.onBackPressed();
        // Leaving the screen uploads the record. Once nothing is pending, the server holds correct
        // 1 and wrong 0, because the retried wrong answer is not counted.
        TestBackend.idleUntil(() -> !MissionDatabase.getInstance().hasPendingExercise(1, 101, "单选题"));
        assertEquals(1, saved("单选题").getInt("correct"));
        assertEquals(0, saved("单选题").getInt("wrong"));
    }

    @Test
    public void aChangedAnswerStaysInTheUploadedRecord() throws Exception {
        ExerciseActivity practice = practiseAfterAWrongFirstAnswer();
        ViewPager pager = practice.findViewById(R.id.view_pager);
        // Goes back to 10101, recorded wrong before, and answers it right.
        pager.setCurrentItem(0);
        answer(pager, "A", 1);
        practice.onBackPressed();
        TestBackend.idleUntil(() -> !MissionDatabase.getInstance().hasPendingExercise(1, 101, "单选题"));
        JSONArray data = call("user/exercise", "map_id", 1, "knowledge_id", 101, "type", "单选题").getJSONArray("data");
        // One entry for 10101, now right: the new answer replaces the earlier one instead of
        // adding a second.
        assertEquals(1, data.length());
        assertEquals(1, data.getJSONObject(0).getInt("is_correct"));
    }

    @Test
    public void practisingOfflineKeepsTheRecordForTheSync() throws Exception {
        login();
        ExerciseBookActivity book = book();
        // Opening once while online keeps the 判断题 questions locally so they can open offline.
        practise(book, 3).onBackPressed();   // once online: the questions are kept
        offline(true);
        ExerciseActivity practice = practise(book, 3);
        answer(practice.findViewById(R.id.view_pager), "B", 1);
        practice.onBackPressed();
        // Leaving offline shows the no-network toast, and the record stays pending.
        TestBackend.idleUntil(() -> practice.getString(R.string.no_network_message).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(MissionDatabase.getInstance().hasPendingExercise(1, 101, "判断题"));
        offline(false);
        // Once back online, the sync uploads the pending record, and the server then counts one
        // right answer.
        AppUtils.getInstance().syncPending();
        TestBackend.idleUntil(() -> !MissionDatabase.getInstance().hasPendingExercise(1, 101, "判断题"));
        assertEquals(1, saved("判断题").getInt("correct"));
    }

    @Test
    public void exerciseAnswerSheetColoursTheGridJumpsAndClearsTheRecord() throws Exception {
        ExerciseActivity practice = practiseAfterAWrongFirstAnswer();
        ViewPager pager = practice.findViewById(R.id.view_pager);
        // Index 1 is 10104, the first question not yet answered.
        assertEquals(1, pager.getCurrentItem());   // the first unanswered
        answer(pager, "A", 1);
        practice.findViewById(R.id.btn_answer_sheet).performClick();
        Intent intent = shadowOf(practice).getNextStartedActivity();
        ExerciseAnswerSheetActivity sheet = build(ExerciseAnswerSheetActivity.class, intent);
        // 10101 wrong, 10104 right and 10105 unanswered give one of each.
        assertEquals("答对1题 答错1题 未答1题", text(sheet, R.id.text_stats));
        GridView grid = sheet.findViewById(R.id.grid_view);
        // Listed in grid order: cell 0 wrong, cell 1 right, cell 2 empty.
        int[] colours = {R.attr.bgColorAnswerSheetWrong, R.attr.bgColorAnswerSheetCorrect, R.attr.bgColorAnswerSheetEmpty};
        for (int i = 0; i < 3; i++) {
            TypedValue colour = new TypedValue();
            sheet.getTheme().resolveAttribute(colours[i], colour, true);
            // Each cell's background must come from the drawable that the theme attribute resolves
            // to.
            assertEquals(colour.resourceId, shadowOf(row(grid, i).findViewById(R.id.answer).getBackground()).getCreatedFromResId());
        }
        // Tapping cell 2 sets the sheet's result, and passing it back moves the pager to 10105.
        grid.performItemClick(row(grid, 2), 2, 2);
        sendResult(practice, intent, sheet);
        assertEquals(2, pager.getCurrentItem());
        // A new sheet from the same request, for the clear-record step.
        sheet = build(ExerciseAnswerSheetActivity.class, intent);
        sheet.findViewById(R.id.button_clear_record).performClick();
        idle();
        // After clearing, all three are unanswered locally, and the server's record for the type
        // is empty too.
        assertEquals("答对0题 答错0题 未答3题", text(sheet, R.id.text_stats));
        assertEquals(0, call("user/exercise", "map_id", 1, "knowledge_id", 101, "type", "单选题").getJSONArray("data").length());
        sheet.onBackPressed();
        sendResult(practice, intent, sheet);
        // Returning from a cleared sheet puts the pager back on the first question.
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void realPapersDownloadStartShowAFinishedRecordAndListOffline() throws Exception {
        login();
        PaperPracticeActivity papers = from(MorePatternsActivity.class, R.id.paper_practice, PaperPracticeActivity.class);
        AbsListView list = papers.findViewById(R.id.listview);
        // Expands paper 0 and downloads it. The row then shows download_completed, and DbStore
        // holds its five questions.
        paper(papers, 0).findViewById(R.id.practice_download).performClick();
        idle();
        assertEquals(papers.getString(R.string.download_completed), text(row(list, 0), R.id.practice_download));
        assertEquals(5, new JSONArray(DbStore.getExamTitle(1)).length());
        File image = new File(AppUtils.getInstance().getImageCacheDir(), "m1.png");   // from the image host
        // Images referenced by the paper are saved into the image cache after the download, so the
        // test waits for the file.
        TestBackend.idleUntil(image::exists);
        assertTrue(image.exists());
        assertEquals(1, via(papers, row(list, 0).findViewById(R.id.practice_start), ExamExerciseActivity.class).getIntent().getIntExtra("INTENT_EXAM_ID", 0));

        // A finished record is posted directly with score 3, so a reload shows the paper as
        // finished, and its record screen shows 3.
        call("exam/submit", "exam_id", 1, "data", json("user_answer", new JSONArray(), "stats", json("myScore", 3, "title", "真题")));
        papers.findViewById(R.id.button_reload).performClick();
        idle();
        assertEquals(papers.getString(R.string.finished), text(row(list, 0), R.id.practice_time));
        assertEquals("3", text(via(papers, row(list, 0).findViewById(R.id.practice_record), ExamResultActivity.class), R.id.exam_my_score));

        offline(true);
        PaperPracticeActivity stored = build(PaperPracticeActivity.class, papers.getIntent());
        // Offline, the list is built from stored data and holds only the downloaded paper.
        assertEquals(1, ((AbsListView) stored.findViewById(R.id.listview)).getAdapter().getCount());
        ExamExerciseActivity exam = via(stored, paper(stored, 0).findViewById(R.id.practice_start), ExamExerciseActivity.class);
        // The five questions come from the download, since the server is unreachable.
        assertEquals(5, new JSONArray(exam.getIntent().getStringExtra("INTENT_EXAM_QUESTIONS")).length());   // the download, offline
        offline(false);
    }

    @Test
    public void aMockExamOutsideItsWindowDoesNotStart() throws Exception {
        login();
        PaperPracticeActivity mocks = from(MorePatternsActivity.class, R.id.periodical_simulation, PaperPracticeActivity.class);
        // Mock 1 is outside its window, so it shows not_started and its start button is disabled.
        View later = paper(mocks, 1);   // opens in three days
        assertEquals(mocks.getString(R.string.not_started), text(later, R.id.number_defeat));
        assertFalse(later.findViewById(R.id.practice_start).isEnabled());
        later.findViewById(R.id.practice_start).performClick();
        // The disabled button starts nothing.
        assertNull(shadowOf(mocks).getNextStartedActivity());
        View open = paper(mocks, 0);
        // Mock 0 is open, and the exam it starts carries FROM_TYPE 5.
        assertEquals(5, via(mocks, open.findViewById(R.id.practice_start), ExamExerciseActivity.class).getIntent().getIntExtra("FROM_TYPE", 0));
    }

    @Test
    public void takingAnExamPauseMenuRestartResetsScoresNightModeFontExitAndTheSheet() throws Exception {
        login();
        ExamExerciseActivity exam = takeExam(R.id.paper_practice, 0);
        answer(exam.findViewById(R.id.pager_exam_exercise), "A", 1);
        answer(exam.findViewById(R.id.pager_exam_exercise), "B", 0);
        // Two answers move to the third of five questions.
        assertEquals("3/5", text(exam, R.id.text_title));
        exam.findViewById(R.id.button_pause).performClick();
        assertEquals(View.VISIBLE, exam.findViewById(R.id.layout_pause_info).getVisibility());
        exam.findViewById(R.id.continue_challenge).performClick();
        assertEquals(View.GONE, exam.findViewById(R.id.layout_pause_info).getVisibility());
        exam.findViewById(R.id.button_pause).performClick();
        exam.findViewById(R.id.font_adjust).performClick();
        // Idling the looper lets the font dialog fragment be added before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(exam.getFragmentManager().findFragmentByTag("dialog") != null);
        exam.findViewById(R.id.night_mode).performClick();
        assertTrue(AppUtils.getInstance().getBooleanSetting("NIGHT_MODE", false));
        // Switching to night mode keeps the exam's position.
        assertEquals("3/5", text(exam, R.id.text_title));
        exam.findViewById(R.id.restart).performClick();
        answer(exam.findViewById(R.id.pager_exam_exercise), "A", 1);
        exam.findViewById(R.id.sheet).performClick();
        // After a restart and one right answer, the submit data holds only that answer, with
        // myScore 1.
        JSONObject data = new JSONObject(shadowOf(exam).getNextStartedActivity().getStringExtra("INTENT_EXAM_SUBMIT")).getJSONObject("data");
        assertEquals(1, data.getJSONArray("user_answer").length());
        assertEquals(1, data.getJSONObject("stats").getInt("myScore"));
        exam.findViewById(R.id.button_pause).performClick();
        exam.findViewById(R.id.exit).performClick();
        // Exit from the pause menu finishes the exam.
        assertTrue(exam.isFinishing());
    }

    @Test
    public void submittingShowsScoresPerTypeAndTheMockRankExplainsOfflineAPaperWaitsForTheSync() throws Exception {
        login();
        ExamExerciseActivity exam = takeExam(R.id.periodical_simulation, 0);
        ViewPager pager = exam.findViewById(R.id.pager_exam_exercise);
        answer(pager, "A", 1);
        answer(pager, "AB", 0);
        // Answering the last of the three questions opens the answer sheet by itself.
        answer(pager, "A", 1);   // the last one opens the sheet
        Intent intent = shadowOf(exam).getNextStartedActivity();
        AnswerSheetVarietyActivity sheet = build(AnswerSheetVarietyActivity.class, intent);
        ViewGroup grids = sheet.findViewById(R.id.content_layout);
        // Child 1 of the sheet's layout is the 多选题 grid, and its one question was answered.
        assertEquals("多选题（0题未答）", text(grids.getChildAt(1), R.id.add_text));
        GridView judge = grids.getChildAt(2).findViewById(R.id.add_grid);
        judge.performItemClick(row(judge, 0), 0, 0);
        sendResult(exam, intent, sheet);
        // Tapping the first cell of the 判断题 grid, child 2, moves the exam to page 2.
        assertEquals(2, pager.getCurrentItem());
        sheet = build(AnswerSheetVarietyActivity.class, intent);
        ExamResultActivity result = via(sheet, sheet.findViewById(R.id.submit), ExamResultActivity.class);
        assertEquals("2", text(result, R.id.exam_my_score));
        assertEquals("总分：4分", text(result, R.id.exam_total_score));
        // Second of three takers beats one of three, shown rounded down to 33%.
        assertEquals("击败了33%的考生", text(result, R.id.exam_result_rank));   // 2nd of 3
        // The mock is now marked finished on the server.
        assertEquals(1, call("exam/lists", "map_id", 1, "is_real", false).getJSONArray("exams").getJSONObject(0).getInt("finished"));

        MistakeExplainActivity review = via(result, result.findViewById(R.id.btn_see_explain), MistakeExplainActivity.class);
        review.findViewById(R.id.btn_answer_sheet).performClick();   // the explanations' sheet: answered, no submit
        Intent answered = shadowOf(review).getNextStartedActivity();
        sheet = build(AnswerSheetVarietyActivity.class, answered);
        // A sheet opened from the explanations only navigates, so it has no submit.
        assertEquals(View.GONE, sheet.findViewById(R.id.submit).getVisibility());
        GridView multiple = ((ViewGroup) sheet.findViewById(R.id.content_layout)).getChildAt(1).findViewById(R.id.add_grid);
        multiple.performItemClick(row(multiple, 0), 0, 0);
        sendResult(review, answered, sheet);
        // The first cell of the 多选题 grid moves the explanations to page 1.
        assertEquals(1, ((ViewPager) review.findViewById(R.id.pager_mistake_explain)).getCurrentItem());

        exam = takeExam(R.id.paper_practice, 1);
        for (String answer : new String[] {"A", "ABC", "B"}) answer(exam.findViewById(R.id.pager_exam_exercise), answer, 1);
        sheet = build(AnswerSheetVarietyActivity.class, shadowOf(exam).getNextStartedActivity());
        offline(true);
        // Submitting offline still shows the score and keeps the exam unsubmitted until the sync
        // below.
        assertEquals("4", text(via(sheet, sheet.findViewById(R.id.submit), ExamResultActivity.class), R.id.exam_my_score));
        assertTrue(MissionDatabase.getInstance().hasUnsubmittedExams());
        offline(false);
        AppUtils.getInstance().syncPending();
        TestBackend.idleUntil(() -> !MissionDatabase.getInstance().hasUnsubmittedExams());
        // After the sync the server marks real paper 1, entry 1 of the list, as finished.
        assertEquals(1, call("exam/lists", "map_id", 1, "is_real", true).getJSONArray("exams").getJSONObject(1).getInt("finished"));
    }

    @Test
    public void errorLibraryCountsPerChapterAndPointPractisesAllAChapterOrAPointAlsoOffline() throws Exception {
        ErrorLibraryActivity library = errorLibrary();
        ExpandableListView list = library.findViewById(R.id.expandable_listview);
        // Row 0 counts all three mistakes, rows 1 and 2 the two chapters, with two and one.
        assertEquals("3道错题", text(row(list, 0), R.id.question_count));
        assertEquals("2道错题", text(row(list, 1), R.id.question_count));
        assertEquals("1道错题", text(row(list, 2), R.id.question_count));
        practiseMistakes(library, row(list, 0));
        assertEquals(3, questions().size());
        practiseMistakes(library, row(list, 1));
        assertEquals(2, questions().size());
        // Expanding chapter row 1 puts its first point, 教育观, at row 2.
        list.performItemClick(row(list, 1), 1, 0);
        assertEquals("教育观", text(row(list, 2), R.id.name));
        practiseMistakes(library, row(list, 2));
        assertEquals(1, questions().size());
        // The point's single mistake is 10102 with the user's wrong answer AB from login().
        assertEquals("AB", questions().get(0).getUserAnswer());
        offline(true);
        ErrorLibraryActivity stored = build(ErrorLibraryActivity.class, library.getIntent());
        ExpandableListView offlineList = stored.findViewById(R.id.expandable_listview);
        // Offline, the same counts and questions come from local storage.
        assertEquals("3道错题", text(row(offlineList, 0), R.id.question_count));
        practiseMistakes(stored, row(offlineList, 0));
        assertEquals(3, questions().size());
        offline(false);
    }

    @Test
    public void explanationsGoQuestionByQuestionShowTheAdAndRemovingAnErrorRemovesThatQuestion() throws Exception {
        ErrorLibraryActivity library = errorLibrary();
        MistakeExplainActivity explain = practiseMistakes(library, row(library.findViewById(R.id.expandable_listview), 0));
        List<QuestionAnswer> questions = questions();
        // Index 1 is 10201, answered B.
        assertEquals("B", questions.get(1).getUserAnswer());
        ViewPager pager = explain.findViewById(R.id.pager_mistake_explain);
        pager.setCurrentItem(1);
        assertEquals("2/3", text(explain, R.id.text_title));
        WebView page = page(pager, 1);
        // An "ad" prompt message opens the ad page, and the server's count for ad 8 goes up to
        // one.
        shadowOf(page).getWebChromeClient().onJsPrompt(page, "", "ad", "", new JsPromptResult(result -> { }));
        assertEquals("http://files.example/pages/activity.html", shadowOf(explain).getNextStartedActivity().getStringExtra("URL"));
        TestBackend.idleUntil(() -> MissionsProbe.adCounts(backend.server, 8)[0] == 1);

        explain.findViewById(R.id.remove_error).performClick();   // 10201
        idle();
        // Removing 10201 drops it from the list, so the current page shows 10303 and the title
        // shows 2/2.
        assertEquals(10303, questions.get(pager.getCurrentItem()).getQuestionId());
        assertEquals("2/2", text(explain, R.id.text_title));
        // Local counts per knowledge now hold only 101 and 103. The server keeps two error logs,
        // and result code 1 tells the library to reload.
        assertEquals("[{\"knowledge_id\":101,\"count\":1},{\"knowledge_id\":103,\"count\":1}]", MissionDatabase.getMistakeKnowledgeCounts(1).toString());
        assertEquals(2, call("user/error_detail", "map_id", 1).getJSONArray("error_logs").length());
        assertEquals(1, shadowOf(explain).getResultCode());   // the library reloads
    }

    @Test
    public void favouritesFromTheProfileOpenTheirQuestionsTheStarTogglesOnlineAndOffline() throws Exception {
        login();
        call("user/add_favorite", "map_id", 1, "question_ids", new JSONArray().put(10101).put(10102));
        MineActivity mine = build(MineActivity.class, new Intent());
        FavoritesListActivity favorites = via(mine, mine.findViewById(R.id.layout_collection), FavoritesListActivity.class);
        AbsListView list = favorites.findViewById(R.id.favorites_listview);
        // Row 0 counts both favourites, 10101 and 10102.
        assertEquals("2道题", text(row(list, 0), R.id.error_library_numbers));
        list.performItemClick(row(list, 0), 0, 0);   // 21
        TestBackend.idleUntil(() -> shadowOf(favorites).peekNextStartedActivity() != null);
        MistakeExplainActivity explain = build(MistakeExplainActivity.class, shadowOf(favorites).getNextStartedActivity());
        // Index 1 is 10102, shown with its wrong answer AB.
        assertEquals("AB", questions().get(1).getUserAnswer());
        TextView star = explain.findViewById(R.id.btn_favorite);
        assertEquals(explain.getString(R.string.added_favorite), star.getText().toString());
        star.performClick();   // 23
        // Online, a tap on the star removes 10101 from the server's favourites.
        TestBackend.idleUntil(() -> !call("user/all_favorite_ids").toString().contains("10101"));
        offline(true);
        ((ViewPager) explain.findViewById(R.id.pager_mistake_explain)).setCurrentItem(1);
        star.performClick();   // kept pending
        // Offline, the removal of 10102 is stored as one pending row.
        assertEquals(1, MissionDatabase.countRows("TABLE_PENDING_FAVORITE"));
        explain.onBackPressed();
        sendResult(favorites, explain.getIntent(), explain);
        // Passing the result back empties the favourites list locally.
        assertEquals(0, list.getAdapter().getCount());   // none left
        offline(false);
        AppUtils.getInstance().syncPending();
        // After the sync the pending removal reaches the server.
        TestBackend.idleUntil(() -> !call("user/all_favorite_ids").toString().contains("10102"));
    }

    /** Two fingers on the page, apart by the given distance (px). */
    private static void touch(WebView page, int action, int distance) {
        // Pointer 0 stays at the origin and pointer 1 gets id 1 and x = distance, so the gap
        // between the fingers equals distance.
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        properties[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[1].x = distance;
        // pointerCount is 2, matching the two property and coordinate arrays.
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void aPinchChangesTheFontSizeWhichIsKeptNightModeAppliesToThePage() throws Exception {
        ErrorLibraryActivity library = errorLibrary();
        AppUtils.getInstance().setNightMode(true);
        MistakeExplainActivity explain = practiseMistakes(library, row(library.findViewById(R.id.expandable_listview), 0));
        assertTrue(explain.nightMode);   // the night theme
        ViewPager pager = explain.findViewById(R.id.pager_mistake_explain);
        // Page 2 is fetched before it is shown, and finishing its load in night mode runs the
        // page's nightMode script.
        WebView third = page(pager, 2);   // not shown yet: its page has just loaded
        shadowOf(third).getWebViewClient().onPageFinished(third, "file:///android_asset/html/table.html");
        assertEquals("javascript:nightMode()", shadowOf(third).getLastLoadedUrl());

        WebView first = page(pager, 0);
        // The second finger goes down 100 px from the first, then moves to 1100 px. The gap widens
        // by 1000 px, which sets font size 2.
        touch(first, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100);
        touch(first, MotionEvent.ACTION_MOVE, 1100);
        assertEquals("javascript:fsize_change(2)", shadowOf(first).getLastLoadedUrl());
        // The size is saved in the CURRENT_FONT_SIZE setting, and the toast shows font_middle.
        assertEquals(2, AppUtils.getInstance().getIntSetting("CURRENT_FONT_SIZE", 1));
        assertEquals(explain.getString(R.string.font_middle), text(ShadowToast.getLatestToast().getView(), R.id.font_size));
        // Page 1, next to the current one, gets the same size.
        assertEquals("javascript:fsize_change(2)", shadowOf(page(pager, 1)).getLastLoadedUrl());   // the next page, rebound
    }
}
