/*
 * Robolectric tests drive a challenge round against the test backend: from chapter 11's level
 * list, through ChallengeActivity, to ChallengeResultActivity. Static helpers log a user in and
 * put mission 1 into UserSession. They open the level list and tap Challenge, then answer
 * questions by calling the WebChromeClient's onJsPrompt as the page would. The controller of the
 * challenge screen is kept in running, so clearLocalData, run before and after every test, can
 * destroy it and stop its timers. waitFor and next poll by idling the main looper and sleeping,
 * which lets results posted from other threads arrive.
 */
package com.landelia.fundqualification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.JsPromptResult;
import android.widget.ImageView;
import android.widget.TextView;

import com.landelia.fundqualification.model.ExamInfo;
import com.landelia.fundqualification.model.QuestionAnswer;
import com.landelia.fundqualification.model.UserSession;
import com.landelia.fundqualification.storage.MissionDatabase;
import com.landelia.fundqualification.util.AppUtils;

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
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ChallengeActivityTest {
    @Rule public TestBackend backend = new TestBackend();

    /** The challenge screen of the test: destroyed after it, which ends its timers. */
    static ActivityController<ChallengeActivity> running;

    /**
     * Runs both before and after, so a test starts clean even when the previous one did not finish
     * cleaning up.
     */
    @Before
    @After
    public void clearLocalData() {
        // Pauses, stops, then destroys, following the lifecycle order, so the screen's handlers
        // stop posting ticks into the next test.
        if (running != null) running.pause().stop().destroy();
        running = null;
        new HomeActivityTest().clearLocalData();
        // Clears the question list held in the AppUtils singleton, which otherwise outlives the
        // test.
        AppUtils.getInstance().setCourses(null);
    }

    /** A logged-in user with mission 1, in the session as the home screen leaves it; returns {token}. */
    static JSONObject ownMission(TestBackend backend) throws Exception {
        // Keeps only the token in a fresh object, so callers can copy it into each request.
        JSONObject token = new JSONObject().put("token", backend.login("13800000001").getString("token"));
        backend.server.call("user/add_map", new JSONObject(token.toString()).put("map_id", 1));
        session(backend, token);
        MissionDatabase.getInstance().setUserId(UserSession.getInstance().getId());
        return token;
    }

    /** Puts the user's mission 1 with its progress (key 5) into the session; returns the map. */
    static JSONObject session(TestBackend backend, JSONObject token) throws Exception {
        JSONObject map = backend.server.call("user/maps", token).getJSONArray("maps").getJSONObject(0);
        // Positions are cleared first, so findPosition(1) finds exactly this map with its current
        // progress.
        UserSession.getInstance().getPositions().clear();
        UserSession.getInstance().addPosition(new ExamInfo(new JSONObject(map.toString())), true);
        return map;
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        boolean met = false;
        // Polls up to 2000 times, roughly 20 s with the 10 ms sleeps. The assignment inside the
        // condition keeps the last result, so assertTrue fails if the condition never held.
        for (int i = 0; i < 2000 && !(met = condition.getAsBoolean()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(met);
    }

    /** Waits for the screen that the activity starts. */
    static Intent next(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        // A one-element array carries the intent out of the lambda; getNextStartedActivity
        // consumes each start it returns.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Chapter 11's level list (as the mission map opens it), turned to a level. */
    static LevelListActivity levels(int index) {
        Intent intent = new Intent().putExtra("MISSION_ID", 1).putExtra("CHAPTER_ID", 11);
        LevelListActivity list = Robolectric.buildActivity(LevelListActivity.class, intent).setup().get();
        ((ViewPager) list.findViewById(R.id.pager_level_list)).setCurrentItem(index, false);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    /** A view of a level's page (its buttons carry the level's index). */
    static View page(LevelListActivity list, int index, int id) {
        ViewPager pager = list.findViewById(R.id.pager_level_list);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Pager children are not kept in page order, so a page is matched by the tag of its
            // challenge button. Integer.valueOf(index).equals also copes with a null tag.
            if (Integer.valueOf(index).equals(pager.getChildAt(i).findViewById(R.id.button_challenge).getTag())) return pager.getChildAt(i).findViewById(id);
        }
        throw new AssertionError("no page " + index);
    }

    /** "Challenge" on the first level (key 10 online): the challenge screen, its page loaded, after 3-2-1-GO. */
    static ChallengeActivity challenge() throws Exception {
        LevelListActivity list = levels(0);
        page(list, 0, R.id.button_challenge).performClick();
        // Stored in running so that cleanup destroys this screen.
        ChallengeActivity challenge = (running = Robolectric.buildActivity(ChallengeActivity.class, next(list)).setup()).get();
        assertEquals(View.VISIBLE, challenge.findViewById(R.id.layout_pause).getVisibility());   // 3-2-1-GO
        // Reports the page as loaded, after which the test expects the countdown to end and the
        // round to unpause.
        shadowOf(challenge.webView).getWebViewClient().onPageFinished(challenge.webView, "file:///android_asset/html/index.html");
        waitFor(() -> !challenge.paused);
        return challenge;
    }

    /** Answers the shown question as the page does (judged from the question's own answer); the next comes a second later. */
    static void answer(ChallengeActivity challenge, boolean right) throws Exception {
        // The right answer is read from the question now shown, found through questionIndex in the
        // AppUtils question list.
        String answer = ((QuestionAnswer) AppUtils.getInstance().getCourses().get(challenge.questionIndex)).getAnswerText();
        // The wrong answer is "C", or "D" when the right one is "C", so it never matches. The
        // JsPromptResult handler does nothing.
        shadowOf(challenge.webView).getWebChromeClient().onJsPrompt(challenge.webView, "", "answer", new JSONObject()
                .put("answer", right ? answer : "C".equals(answer) ? "D" : "C").put("is_correct", right ? 1 : 0).toString(), new JsPromptResult(r -> { }));
        // Advances the main looper one second, the delay before the next question appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void aRoundRunsToItsEndWithPauseContinueRestartAndExit() throws Exception {
        JSONObject token = ownMission(backend);
        ChallengeActivity challenge = challenge();
        View screen = challenge.getWindow().getDecorView();
        assertEquals("3", text(screen, R.id.text_left_question));
        assertTrue(shadowOf(challenge.webView).getLastLoadedUrl().startsWith("javascript:"));
        challenge.findViewById(R.id.button_pause).performClick();
        // Sends a late countdown tick after pausing, to check that it leaves the round paused, as
        // the following assertion requires.
        challenge.handler.sendEmptyMessage(102);   // a countdown tick still queued at its end
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(challenge.paused);
        answer(challenge, true);   // ignored while paused
        challenge.findViewById(R.id.continue_challenge).performClick();
        answer(challenge, true);
        // One accepted answer lowers the questions left from 3 to 2; the answer given while paused
        // did not count.
        assertEquals("2", text(screen, R.id.text_left_question));
        assertTrue(shadowOf(challenge.webView).getLastLoadedUrl().startsWith("javascript:init({"));

        challenge.findViewById(R.id.button_pause).performClick();
        challenge.findViewById(R.id.restart).performClick();   // key 10 again, a new countdown
        // Restart shows the countdown again (paused, with 3 questions left); the next wait lets it
        // run out before answering.
        waitFor(() -> challenge.paused && "3".equals(text(screen, R.id.text_left_question)));
        waitFor(() -> !challenge.paused);
        answer(challenge, true);
        answer(challenge, true);
        // Two right and one wrong give CORRECT_COUNT 2 and 1 star on the server for level 111.
        answer(challenge, false);
        Intent result = next(challenge);   // key 11, then the result page
        assertEquals(2, result.getIntExtra("CORRECT_COUNT", 0));
        assertEquals(1, backend.server.call("user/maps", token).getJSONArray("maps").getJSONObject(0).getJSONObject("progress")
                .getJSONArray("score").getJSONObject(0).getJSONArray("level_data").getJSONObject(0).getInt("star"));   // 66 %
        challenge.findViewById(R.id.exit).performClick();
        // Exit returns level 111 to the caller in the result intent.
        assertEquals(111, shadowOf(challenge).getResultIntent().getIntExtra("LEVEL_ID", 0));
    }

    @Test
    public void theResultShowsScoreAndStarsAndLeadsToTheExplanationsAndTheNextLevel() throws Exception {
        ownMission(backend);
        ChallengeActivity challenge = challenge();
        // All three answers are right, so the session's level 111 is expected to hold 3 stars.
        for (int i = 0; i < 3; i++) answer(challenge, true);
        Intent started = next(challenge);
        assertEquals(3, UserSession.getInstance().findPosition(1).findChapter(11).findLevel(111).getStar());   // key 11's progress
        ChallengeResultActivity result = Robolectric.buildActivity(ChallengeResultActivity.class, started).setup().get();
        // Gives the result screen focus and advances three seconds, so whatever it schedules has
        // run before its texts and stars are read.
        result.onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        View screen = result.getWindow().getDecorView();
        assertEquals("共3题，答对3题，答错0题 太棒了！", text(screen, R.id.correct_ratio) + " " + text(screen, R.id.text_result));
        assertTrue(shadowOf(((ImageView) result.findViewById(R.id.star_three)).getDrawable()).getCreatedFromResId() != 0);
        result.findViewById(R.id.button3).performClick();
        assertEquals(MistakeExplainActivity.class.getName(), next(result).getComponent().getClassName());

        result.findViewById(R.id.btn_next).performClick();
        // Hands the result screen's "next" intent back to the challenge as RESULT_OK. The
        // challenge should then load level 112, whose first question has knowledge_id 102.
        shadowOf(challenge).receiveResult(started, Activity.RESULT_OK, shadowOf(result).getResultIntent());   // key 10 for level 112
        waitFor(() -> ((QuestionAnswer) AppUtils.getInstance().getCourses().get(0)).getJson().optInt("knowledge_id") == 102);
        assertEquals("第112关 学生观", text(challenge.getWindow().getDecorView(), R.id.level_name));
    }

    @Test
    public void offlineATimeoutIsAWrongEmptyAnswerAndTheRoundIsKeptForLater() throws Exception {
        ownMission(backend);
        // Fetches three questions for knowledge 101 from the backend, so the round can be played
        // from the local database without a network.
        JSONArray questions = backend.server.call("question/query", new JSONObject().put("token", UserSession.getInstance().getToken())
                .put("map_id", 1).put("question_number", 3).put("knowledge_ids", new JSONArray().put(101))).getJSONArray("questions");
        MissionDatabase.getInstance().insertQuestions(questions, 5);   // the map downloaded, as the download service leaves it
        MissionDatabase.saveDownloadedMission(1, 1);
        // A question time of 1 makes each question time out after a second, so the round ends
        // without any answer.
        UserSession.getInstance().findPosition(1).findChapter(11).findLevel(111).fillFrom(new JSONObject().put("question_time", 1));
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the connected network so the finally block can restore it, leaving later tests
        // online.
        NetworkInfo connected = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        try {
            ChallengeActivity challenge = challenge();
            Intent result = null;
            // Polls up to 1000 times, advancing 100 ms of main-looper time each pass, until the
            // result screen is started.
            for (int i = 0; i < 1000 && result == null; i++) {   // each question times out after a second
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
                result = shadowOf(challenge).getNextStartedActivity();
            }
            assertEquals(0, result.getIntExtra("CORRECT_COUNT", -1));
            // The offline round stays in TABLE_PENDING_SUBMIT. Its DATA is parsed as an array, and
            // the first question must be marked wrong with no "answer" key.
            android.database.Cursor pending = MissionDatabase.getDatabase().query("TABLE_PENDING_SUBMIT", new String[] {"DATA"}, null, null, null, null, null);
            pending.moveToNext();
            JSONObject answer = new JSONArray(pending.getString(0)).getJSONObject(0).getJSONArray("questions").getJSONObject(0);
            pending.close();
            assertFalse(answer.getBoolean("correct") || answer.has("answer"));
        } finally {
            shadowOf(network).setActiveNetworkInfo(connected);
        }
    }
}
