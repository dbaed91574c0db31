/*
 * Tests show how a notice page's prompt call is routed into the app. Each test opens
 * WebViewActivity on a notice URL with INTENT_NOTICE_DETAIL set, calls the page's WebChromeClient
 * onJsPrompt directly with a type and an id JSON, then reads either the next started activity or a
 * shown dialog. An unowned map opens its details and an owned one opens its map. An exam of an
 * unowned free mission asks to add it first. A paid mission the balance cannot cover is refused by
 * the server, and an unbought course opens its details.
 */
package com.landelia.fundqualification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.landelia.fundqualification.model.UserSession;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** A notice page's prompt(type, id) goes through ContentRouterActivity (WebViewActivity). */
@RunWith(RobolectricTestRunner.class)
public class OpenFromPageTest {
    @Rule public TestBackend backend = new TestBackend();
    /**
     * Login token JSON, copied before a map_id is put so it stays a bare token.
     */
    private JSONObject token;
    /**
     * The notice page every prompt in the test is sent through, built fresh before each test.
     */
    private WebViewActivity page;

    @Before
    public void openANoticePage() throws Exception {
        new HomeActivityTest().clearLocalData();
        token = HomeActivityTest.token(backend.login("13800000001"));
        page = Robolectric.buildActivity(WebViewActivity.class, new Intent()
                .putExtra("URL", "http://files.example/pages/new-map.html").putExtra("INTENT_NOTICE_DETAIL", true)).setup().get();
    }

    @After
    public void clearLocalData() {
        new HomeActivityTest().clearLocalData();
    }

    /** What the page's prompt() hands the app. */
    private Intent prompt(String type, String id) throws Exception {
        WebView web = page.findViewById(R.id.webview);
        // The prompt's message carries the type and its default value the id JSON; the result
        // handler ignores what the page would receive back.
        shadowOf(web).getWebChromeClient().onJsPrompt(web, "http://files.example/pages/new-map.html", type, id,
                new JsPromptResult(result -> { }));
        return next(page);
    }

    private static Intent next(Activity activity) throws Exception {
        Intent[] next = new Intent[1];
        // Waits until an activity is started or a non-progress alert dialog is showing. && binds
        // tighter than ||, so the dialog case needs all three of its checks. It returns null when
        // only a dialog appeared.
        TestBackend.idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null
                || !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return next[0];
    }

    private boolean ownedOnTheStandIn(int id) throws Exception {
        // A map counts as owned when the server's map/query reply has a progress field.
        return backend.server.call("map/query", new JSONObject(token.toString()).put("map_id", id)).getJSONObject("map").has("progress");
    }

    @Test
    public void aMapNotAddedOpensItsDetailsAnAddedOneItsMap() throws Exception {
        Intent details = prompt("map", "{\"id\": 4}");
        assertEquals(MissionDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("招聘面试直播营", new JSONObject(details.getStringExtra("MISSION_DETAILS")).getString("name"));

        // Map 3 is added on the server only, yet the app routes the prompt to the map and its
        // session then holds position 3.
        backend.server.call("user/add_map", new JSONObject(token.toString()).put("map_id", 3));   // added elsewhere
        Intent map = prompt("map", "{\"id\": 3}");
        assertEquals(MissionMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(3, map.getIntExtra("MISSION_ID", 0));
        assertNotNull(UserSession.getInstance().findPosition(3));
    }

    @Test
    public void anExamOfAFreeMissionNotAddedAsksToAddItThenOpensThePapers() throws Exception {
        // The prompt starts nothing and only shows the add-first dialog, so the helper returns
        // null.
        assertEquals(null, prompt("exam", "{\"map_id\": 3, \"is_real\": 1}"));
        AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(page.getString(R.string.please_add_mission_first), shadowOf(add).getMessage().toString());
        // Confirming adds the free mission and then opens real papers; the server afterwards owns
        // map 3.
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent papers = next(page);
        assertEquals(PaperPracticeActivity.class.getName(), papers.getComponent().getClassName());
        assertTrue(papers.getBooleanExtra("IS_REAL", false));
        assertTrue(ownedOnTheStandIn(3));
    }

    @Test
    public void theStandInRefusesAPaidMissionTheBalanceDoesNotCoverThoughTheAppSendsIt() throws Exception {
        // Map 2 is priced and the new user has 0 crystals; confirming still sends the add request.
        prompt("exam", "{\"map_id\": 2, \"is_real\": 0}");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The server's refusal arrives asynchronously as a support AlertDialog.
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("钻石不足", message.getText().toString());
        assertFalse(ownedOnTheStandIn(2));
        // The refused purchase leaves map 2 unowned and the balance at 0.
        assertEquals(0, backend.server.call("user/get", token).getJSONObject("user").getInt("crystals"));
    }

    @Test
    public void aCourseNotBoughtOpensItsDetails() throws Exception {
        Intent course = prompt("course", "{\"id\": 1}");
        assertEquals(CourseDetailsActivity.class.getName(), course.getComponent().getClassName());
        // Course 1 is not bought, so its JSON with id 1 goes to the course details screen.
        assertEquals(1, new JSONObject(course.getStringExtra("INTENT_COURSE_DETAILS")).getInt("id"));
    }
}
