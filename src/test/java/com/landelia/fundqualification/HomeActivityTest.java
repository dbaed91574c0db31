package com.landelia.fundqualification;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import apiserver.MissionsProbe;

import com.landelia.fundqualification.dialog.AdDialog;
import com.landelia.fundqualification.dialog.ConfirmDialog;
import com.landelia.fundqualification.lesson.MissionListFragment;
import com.landelia.fundqualification.model.UserSession;
import com.landelia.fundqualification.storage.MissionDatabase;
import com.landelia.fundqualification.util.AppUtils;
import com.landelia.fundqualification.util.DbStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    @Rule public TestBackend backend = new TestBackend();

    /** The mission database and the notice store outlive a test in the sandbox: start and end empty. */
    @Before
    @After
    public void clearLocalData() {
        MissionDatabase.getInstance();
        for (String table : new String[] {"TABLE_MISSION", "TABLE_CHAPTER", "TABLE_LEVEL", "TABLE_PENDING_SUBMIT",
                "TABLE_PENDING_FAVORITE", "TABLE_PENDING_EXERCISE", "TABLE_EXERCISE_DATA", "TABLE_EXAM_RESULTS",
                "TABLE_FAVORITE_QUESTION"}) {
            MissionDatabase.getDatabase().delete(table, null, null);
        }
        DbStore.getInstance().deleteAllNotices();
    }

    static JSONObject token(JSONObject login) throws Exception {
        return new JSONObject().put("token", login.getString("token"));
    }

    @Test
    public void homeListsMyMissionsWithTheBannerRefreshesAndOpensAMap() throws Exception {
        JSONObject login = backend.login("13800000001");
        backend.server.call("user/add_map", token(login).put("map_id", 1));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.mission_list);
        TestBackend.idleUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(2, list.getAdapter().getItemCount());   // the map_banner header and one mission

        JSONArray answers = new JSONArray().put(new JSONObject().put("id", 10101).put("answer", "A").put("correct", true))
                .put(new JSONObject().put("id", 10102).put("answer", "AB").put("correct", false));
        backend.server.call("user/submit", token(login).put("logs", new JSONArray().put(new JSONObject().put("map_id", 1)
                .put("data", new JSONArray().put(new JSONObject().put("chapter_id", 11).put("level_id", 111)
                        .put("star", 2).put("type", 1).put("questions", answers))))));
        MissionListFragment fragment = (MissionListFragment) home.getSupportFragmentManager().getFragments().get(0);
        fragment.onRefresh();
        TestBackend.idleUntil(() -> UserSession.getInstance().findPosition(1).getTotalStar() == 2);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("综合素质（中学）", ((TextView) row.findViewById(R.id.my_mission_title)).getText());
        assertEquals("25", ((TextView) row.findViewById(R.id.my_mission_progress_value)).getText());  // 1 of 4 levels
        assertEquals("16", ((TextView) row.findViewById(R.id.my_mission_stars_value)).getText());     // 2 of 12 stars
        assertEquals("50", ((TextView) row.findViewById(R.id.my_mission_accuracy_value)).getText());  // 1 of 2 right

        row.performClick();
        Intent map = shadowOf(home).getNextStartedActivity();
        assertEquals(MissionMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(1, map.getIntExtra("MISSION_ID", 0));

        assertEquals(View.GONE, home.findViewById(R.id.guide_view).getVisibility());   // no add card now
        shadowOf(home).clickMenuItem(R.id.menu_add_mission);
        assertEquals(MissionTypeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEmptyMissionListOffersTheCatalogue() throws Exception {
        backend.login("13800000001");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestBackend.idleUntil(() -> ShadowDialog.getShownDialogs().stream()   // key 5 answered: no missions
                .noneMatch(dialog -> dialog instanceof ProgressDialog && dialog.isShowing()));
        assertEquals(View.VISIBLE, home.findViewById(R.id.guide_view).getVisibility());
        List<PathEffect> fills = new ArrayList<>();
        Canvas canvas = new Canvas() {
            @Override public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) { fills.add(paint.getPathEffect()); }
        };
        home.findViewById(R.id.add_mission).draw(canvas);
        home.findViewById(R.id.add_mission).draw(canvas);   // redrawn, the card is still filled whole
        assertEquals(Arrays.asList(null, null), fills);

        home.findViewById(R.id.add_mission).performClick();
        assertEquals(MissionTypeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNewerHomeAdOpensOnceConfirmCountsItAndOpensItsPageCancelCountsIt() throws Exception {
        backend.login("13800000001");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestBackend.idleUntil(() -> home.getFragmentManager().findFragmentByTag("ads") != null);
        AdDialog ad = (AdDialog) home.getFragmentManager().findFragmentByTag("ads");
        assertEquals(3, AppUtils.getInstance().getIntSetting("PREFERENCE_HOME_AD", 0));   // not shown again
        ad.getDialog().findViewById(R.id.ads_button_confirm).performClick();
        TestBackend.idleUntil(() -> MissionsProbe.adCounts(backend.server, 3)[0] == 1);
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://files.example/pages/activity.html", page.getStringExtra("URL"));

        AppUtils.getInstance().putIntSetting("PREFERENCE_HOME_AD", 2);   // the stored ad is older again
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestBackend.idleUntil(() -> again.getFragmentManager().findFragmentByTag("ads") != null);
        ((AdDialog) again.getFragmentManager().findFragmentByTag("ads")).getDialog()
                .findViewById(R.id.ads_button_cancel).performClick();
        TestBackend.idleUntil(() -> MissionsProbe.adCounts(backend.server, 3)[1] == 1);
        assertArrayEquals(new int[] {1, 1}, MissionsProbe.adCounts(backend.server, 3));
    }

    @Test
    public void backAsksAndYesClosesTheApp() throws Exception {
        backend.login("13800000001");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.onBackPressed();
        AlertDialog quit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.quit_app), ((TextView) quit.findViewById(android.R.id.message)).getText().toString());
        quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }

    @Test
    public void aSeniorUserIsOfferedTheRewardWhichOpensEarnDiamonds() throws Exception {
        JSONObject login = backend.login("13800000001");
        backend.server.call("user/get", token(login)).getJSONObject("user").put("create_time", 1400000000L);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestBackend.idleUntil(() -> home.getFragmentManager().findFragmentByTag("elder_reward") != null);
        ConfirmDialog reward = (ConfirmDialog) home.getFragmentManager().findFragmentByTag("elder_reward");
        ((android.support.v7.app.AlertDialog) reward.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MakeDiamondActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(backend.server.call("user/get", token(login)).getJSONObject("user").getBoolean("has_prompt"));
    }
}
