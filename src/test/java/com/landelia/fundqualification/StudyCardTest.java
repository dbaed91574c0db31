/*
 * Tests the study-card list, buying a card, and the card page against the test backend. tap()
 * clicks a list row and waits for either a started screen or the confirm dialog tagged "dialog",
 * confirming the dialog when it appears. open() and prompt() drive CardDetailActivity's WebView by
 * hand: they call onPageFinished and onJsPrompt themselves, as the page and its buttons would.
 */
package com.landelia.fundqualification;

import static com.landelia.fundqualification.ChallengeActivityTest.next;
import static com.landelia.fundqualification.ChallengeActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.webkit.JsPromptResult;
import android.widget.ListView;

import apiserver.MissionsProbe;

import com.landelia.fundqualification.dialog.ConfirmDialog;
import com.landelia.fundqualification.model.UserSession;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Study cards: the list and buying (CardStudyActivity), reading one (CardDetailActivity). */
@RunWith(RobolectricTestRunner.class)
public class StudyCardTest {
    @Rule public TestBackend backend = new TestBackend();

    @Before
    @After
    public void clearLocalData() {
        // Runs before and after each test, reusing ChallengeActivityTest's clearing so no local
        // data carries over.
        new ChallengeActivityTest().clearLocalData();
    }

    /** Taps a card; confirms the buy dialog when one shows; returns the screen that opens. */
    static Intent tap(CardStudyActivity cards, int position) throws Exception {
        shadowOf((ListView) cards.findViewById(R.id.listview)).performItemClick(position);
        // A one-element array lets the lambda hand back the intent it found, because lambdas can
        // only capture effectively final locals.
        Intent[] next = new Intent[1];
        // The wait ends on either outcome: a screen opened directly, or the buy dialog was added
        // to the fragment manager.
        waitFor(() -> (next[0] = shadowOf(cards).getNextStartedActivity()) != null || cards.getFragmentManager().findFragmentByTag("dialog") != null);
        if (next[0] != null) return next[0];
        // Idling first lets the dialog fragment create its AlertDialog before its positive button
        // is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ((ConfirmDialog) cards.getFragmentManager().findFragmentByTag("dialog")).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the screen that the confirmed purchase opens.
        return next(cards);
    }

    @Test
    public void theLevelsCardsOpenFreeOnesAndSellAPaidOneForItsPrice() throws Exception {
        JSONObject token = ChallengeActivityTest.ownMission(backend);
        LevelListActivity list = ChallengeActivityTest.levels(0);
        ChallengeActivityTest.page(list, 0, R.id.button_study).performClick();
        CardStudyActivity cards = Robolectric.buildActivity(CardStudyActivity.class, next(list)).setup().get();
        ListView listView = cards.findViewById(R.id.listview);
        // The level has two cards; the second is paid and priced at 30.
        waitFor(() -> listView.getAdapter().getCount() == 2);   // key 30
        assertEquals("30", ChallengeActivityTest.text(listView.getAdapter().getView(1, null, listView), R.id.price));
        Intent free = tap(cards, 0);   // the ad (key 304), then the card
        // The free card's intent carries material id 3 and the ad as a JSON string whose id is 9.
        assertEquals(3, free.getIntExtra("MATERIAL_ID", 0));
        assertEquals(9, new JSONObject(free.getStringExtra("INTENT_AD")).getInt("id"));
        // With no diamonds, tapping the paid card opens MakeDiamondActivity instead of the buy
        // dialog.
        assertEquals(MakeDiamondActivity.class.getName(), tap(cards, 1).getComponent().getClassName());   // 0 diamonds
        // Gives the user 40 crystals on the backend before the next try.
        backend.server.call("user/get", token).getJSONObject("user").put("crystals", 40);
        assertEquals(4, tap(cards, 1).getIntExtra("MATERIAL_ID", 0));   // key 202
        // 40 minus the price of 30 leaves 10, both in the app's session and on the backend.
        assertEquals(10, UserSession.getInstance().getCrystals());
        assertEquals(10, backend.server.call("user/get", token).getJSONObject("user").getInt("crystals"));
    }

    /** Opens a card with the material ad (key 304), as the list does; the page is loaded and handed the card (key 31). */
    static CardDetailActivity open(TestBackend backend, int materialId) throws Exception {
        // Takes the first material ad from the backend, the same ad the list would pass.
        JSONObject ad = backend.server.call("meta/ads", new JSONObject().put("target", "material")).getJSONArray("ads").getJSONObject(0);
        Intent intent = new Intent().putExtra("MATERIAL_ID", materialId).putExtra("INTENT_AD", ad.toString());
        CardDetailActivity card = Robolectric.buildActivity(CardDetailActivity.class, intent).setup().get();
        // Waits until the card has loaded its asset page. onPageFinished is then called by hand so
        // the card can hand its data to the page.
        waitFor(() -> "file:///android_asset/html/material.html".equals(shadowOf(card.webView).getLastLoadedUrl()));
        shadowOf(card.webView).getWebViewClient().onPageFinished(card.webView, "file:///android_asset/html/material.html");
        return card;
    }

    /** A prompt as the page's buttons send it; returns the screen that opens. */
    static Intent prompt(CardDetailActivity card, String message, JSONObject value) throws Exception {
        // The JsPromptResult callback does nothing; only the screen the prompt starts is checked.
        shadowOf(card.webView).getWebChromeClient().onJsPrompt(card.webView, "", message, value.toString(), new JsPromptResult(r -> { }));
        return next(card);
    }

    @Test
    public void aCardShowsOnItsPageWhoseLiveExamAndAdOpenTheirScreens() throws Exception {
        JSONObject token = ChallengeActivityTest.ownMission(backend);
        backend.server.call("user/get", token).getJSONObject("user").put("crystals", 50);
        // A copy of token gets the map_id, so token itself keeps its original fields.
        backend.server.call("user/add_map", new JSONObject(token.toString()).put("map_id", 4));   // the live course's mission
        CardDetailActivity card = open(backend, 1);
        String init = shadowOf(card.webView).getLastLoadedUrl();
        // After the page finishes, the card is handed over as a javascript:init call: the material
        // JSON, then the ad image path as a second argument.
        assertTrue(init, init.startsWith("javascript:init({") && init.endsWith("ads\\/9.png\")"));
        // The material JSON is the text between "javascript:init(" and the last `, "`, which opens
        // the second argument.
        JSONObject material = new JSONObject(init.substring("javascript:init(".length(), init.lastIndexOf(", \"")));
        assertEquals("第一课 面试礼仪讲义", material.getString("subject"));
        // Sends the first live's code as the page's live button would.
        Intent live = prompt(card, "live", new JSONObject().put("code", material.getJSONArray("lives").getJSONObject(0).getString("code")));
        assertEquals("http://files.example/live/live-411.html", live.getStringExtra("URL"));   // key 204

        card = open(backend, 3);
        Intent exam = prompt(card, "exam", new JSONObject().put("code", 91).put("title", "素质教育小测"));   // key 106
        assertEquals(ExamExerciseActivity.class.getName(), exam.getComponent().getClassName());
        // The exam screen receives its questions as a JSON array string; this code yields 3
        // questions.
        assertEquals(3, new JSONArray(exam.getStringExtra("INTENT_EXAM_QUESTIONS")).length());
        Intent ad = prompt(card, "ad", new JSONObject());
        assertEquals("http://files.example/pages/activity.html", ad.getStringExtra("URL"));
        // The ad tap is recorded on the backend asynchronously, so the test waits until the first
        // count for ad 9 reaches 1.
        waitFor(() -> MissionsProbe.adCounts(backend.server, 9)[0] == 1);   // key 116
    }
}
