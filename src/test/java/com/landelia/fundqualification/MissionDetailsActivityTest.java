/*
 * Robolectric tests drive the mission details screen against the TestBackend rule's server. Each
 * test first clears local data and logs in one phone number. It then builds the screen from that
 * server's map/query reply, wrapped in ExamInfo the way the catalogue passes it, and taps the add
 * layout. Results are checked on both sides: in UserSession and in the server's user/maps and
 * user/get replies. A free mission is added at once. A priced one goes through an AlertDialog
 * whose positive button either buys it or leads to earning diamonds, depending on the balance.
 */
package com.landelia.fundqualification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.landelia.fundqualification.adapter.HeaderAdapter;
import com.landelia.fundqualification.model.ExamInfo;
import com.landelia.fundqualification.model.UserSession;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MissionDetailsActivityTest {
    @Rule public TestBackend backend = new TestBackend();
    /**
     * Login token JSON shared by every server call in a test; callers copy it before adding fields
     * so it keeps only the token.
     */
    private JSONObject token;

    @Before
    public void login() throws Exception {
        // Local data is cleared before logging in, so the login's session is written into an empty
        // state rather than mixed with a previous test's.
        new HomeActivityTest().clearLocalData();
        token = HomeActivityTest.token(backend.login("13800000001"));
    }

    @After
    public void clearLocalData() {
        new HomeActivityTest().clearLocalData();
    }

    /** The details screen as the catalogue opens it, with the mission's catalogue JSON (key 309's form when not owned). */
    private MissionDetailsActivity details(int id) throws Exception {
        // The token is copied through its string form before map_id is put, so the shared token
        // object never gains a map_id that later calls such as user/maps would carry.
        JSONObject map = backend.server.call("map/query", new JSONObject(token.toString()).put("map_id", id)).getJSONObject("map");
        return Robolectric.buildActivity(MissionDetailsActivity.class,
                new Intent().putExtra("MISSION_DETAILS", new ExamInfo(map).toJsonString())).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the add layout and returns whatever dialog the screen showed; the cast fails if the
     * latest dialog is not a support AlertDialog.
     */
    private static AlertDialog tapAdd(MissionDetailsActivity details) {
        details.findViewById(R.id.layout_add_mission).performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void detailsShowTitlePricePeopleIntroductionAndLevels() throws Exception {
        MissionDetailsActivity details = details(1);
        assertEquals("综合素质（中学）", details.getSupportActionBar().getTitle());
        assertEquals(details.getString(R.string.free), text(details, R.id.price));
        assertEquals("1万人已添加", text(details, R.id.people));
        assertEquals("教师资格证笔试-中学", text(details, R.id.sub_title));
        assertEquals("中学教师资格证笔试科目一：职业理念与教育法律法规。", text(details, R.id.mission_details_introduction));
        assertEquals(6, ((RecyclerView) details.findViewById(R.id.level_list)).getAdapter().getItemCount());   // 2 chapters, 4 levels
    }

    @Test
    public void addingAFreeMissionMakesItMineAndTheButtonOpensItsMap() throws Exception {
        MissionDetailsActivity details = details(1);
        details.findViewById(R.id.layout_add_mission).performClick();
        // Adding is asynchronous, so the looper is idled until UserSession owns position 1 before
        // the button text is checked.
        TestBackend.idleUntil(() -> UserSession.getInstance().hasPosition(1));
        assertEquals(details.getString(R.string.mission_details_download_finish), text(details, R.id.tv_add_mission));
        // The server's own list must now start with map 1, so the add reached the backend and not
        // only the local session.
        assertEquals(1, backend.server.call("user/maps", token).getJSONArray("maps").getJSONObject(0).getInt("id"));

        // A freshly built home screen must list mission 1 first, which shows the addition is
        // visible outside the details screen.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.mission_list);
        assertEquals(1, ((ExamInfo) ((HeaderAdapter) list.getAdapter()).getItems().get(0)).getId());

        // The same button, now that the mission is owned, opens MissionMapActivity and finishes
        // the details screen instead of adding again.
        details.findViewById(R.id.layout_add_mission).performClick();
        Intent map = shadowOf(details).getNextStartedActivity();
        assertEquals(MissionMapActivity.class.getName(), map.getComponent().getClassName());
        assertTrue(details.isFinishing());
    }

    @Test
    public void withTooFewDiamondsTheDialogOffersToEarnThemAndNothingIsBought() throws Exception {
        MissionDetailsActivity details = details(2);
        // Mission 2 costs 30 and the fresh user holds 0, so tapping add must raise the shortfall
        // dialog.
        assertEquals("30", text(details, R.id.price));
        AlertDialog dialog = tapAdd(details);
        assertEquals("购买该任务需要花费30钻石，你当前有0钻石", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(details.getString(R.string.to_make_diamond), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's work is posted to the main looper, so it is idled before the
        // started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MakeDiamondActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        // Neither the session nor the server may own map 2 after only choosing to earn diamonds.
        assertFalse(UserSession.getInstance().hasPosition(2));
        assertEquals(0, backend.server.call("user/maps", token).getJSONArray("maps").length());
    }

    @Test
    public void withEnoughDiamondsBuyingDeductsThePriceAndTheMissionIsMine() throws Exception {
        // Sets 50 crystals on the user record that user/get returns; the rest of the test expects
        // the 30-diamond purchase to leave 50 − 30 = 20.
        backend.server.call("user/get", token).getJSONObject("user").put("crystals", 50);
        UserSession.getInstance().saveUserInfo(new JSONObject(backend.server.call("user/get", token).toString()));   // as home's key 16
        // The session already holds 50 when the screen opens, so the dialog offers buying rather
        // than earning.
        MissionDetailsActivity details = details(2);
        AlertDialog dialog = tapAdd(details);
        assertEquals(details.getString(R.string.to_buy), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestBackend.idleUntil(() -> UserSession.getInstance().hasPosition(2));
        // 50 minus the price 30 gives the 20 expected in the session and, on the next line, on the
        // server.
        assertEquals(20, UserSession.getInstance().getCrystals());
        assertEquals(20, backend.server.call("user/get", token).getJSONObject("user").getInt("crystals"));
        assertEquals(2, backend.server.call("user/maps", token).getJSONArray("maps").getJSONObject(0).getInt("id"));
    }
}
