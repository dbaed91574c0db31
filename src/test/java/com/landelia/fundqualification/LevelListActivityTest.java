package com.landelia.fundqualification;

import static com.landelia.fundqualification.ChallengeActivityTest.levels;
import static com.landelia.fundqualification.ChallengeActivityTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.landelia.fundqualification.dialog.ConfirmDialog;
import com.landelia.fundqualification.model.ExamInfo;
import com.landelia.fundqualification.model.SubjectOrder;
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

@RunWith(RobolectricTestRunner.class)
public class LevelListActivityTest {
    @Rule public TestBackend backend = new TestBackend();

    @Before
    @After
    public void clearLocalData() {
        new ChallengeActivityTest().clearLocalData();
    }

    /** The user has played level 111 for these stars (key 11); the session has the progress. */
    static JSONObject played(TestBackend backend, int star) throws Exception {
        JSONObject token = ChallengeActivityTest.ownMission(backend);
        backend.server.call("user/submit2", new JSONObject(token.toString()).put("map_id", 1).put("data", new JSONObject()
                .put("level_id", 111).put("chapter_id", 11).put("type", 1).put("star", star).put("questions", new JSONArray())));
        return ChallengeActivityTest.session(backend, token);
    }

    /** The user's record on the stand-in (key 16). */
    static JSONObject crystals(TestBackend backend) throws Exception {
        return backend.server.call("user/get", new JSONObject().put("token", UserSession.getInstance().getToken())).getJSONObject("user");
    }

    static String text(Activity list, int index, int id) {
        return ((TextView) page((LevelListActivity) list, index, id)).getText().toString();
    }

    @Test
    public void eachLevelHasAPageWithNameProgressStarsAndLockAndCourseLevelsShowTheirDay() throws Exception {
        played(backend, 2);
        LevelListActivity list = levels(0);
        assertEquals("教育观 1/3", text(list, 0, R.id.text_level_name) + " " + text(list, 0, R.id.text_level_number));
        assertTrue(shadowOf(((ImageView) page(list, 0, R.id.star_two)).getDrawable()).getCreatedFromResId() != 0);
        assertEquals(null, ((ImageView) page(list, 0, R.id.star_three)).getDrawable());
        assertEquals(View.VISIBLE, page(list, 1, R.id.button_skip).getVisibility());   // open after a passed level
        list = levels(2);
        assertEquals("Boss", text(list, 2, R.id.text_level_number));
        assertEquals(View.VISIBLE, page(list, 2, R.id.lock_picture).getVisibility());

        // The live mission's course (type 3) levels, as the seed dates them: yesterday, today and tomorrow.
        JSONObject token = new JSONObject().put("token", UserSession.getInstance().getToken());
        crystals(backend).put("crystals", 50);
        backend.server.call("user/add_map", new JSONObject(token.toString()).put("map_id", 4));
        UserSession.getInstance().addPosition(new ExamInfo(backend.server.call("user/maps", token).getJSONArray("maps").getJSONObject(1)), false);
        list = Robolectric.buildActivity(LevelListActivity.class, new Intent().putExtra("MISSION_ID", 4).putExtra("CHAPTER_ID", 41)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewPager) list.findViewById(R.id.pager_level_list)).getCurrentItem());   // today's
        assertEquals("已结束 今天 未开始", text(list, 0, R.id.level_time) + " " + text(list, 1, R.id.level_time) + " " + text(list, 2, R.id.level_time));
        page(list, 0, R.id.button_study).performClick();   // review yesterday's lesson: its cards
        CardStudyActivity cards = Robolectric.buildActivity(CardStudyActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        ListView rows = cards.findViewById(R.id.listview);
        ChallengeActivityTest.waitFor(() -> rows.getAdapter().getCount() == 1);
        assertEquals("第一课 面试礼仪讲义", ((SubjectOrder) rows.getAdapter().getItem(0)).getSubjectName());
    }

    /** "Skip" on level 112 with this balance; the dialog that key 16 chose is confirmed. */
    static LevelListActivity skip(TestBackend backend, int crystals) throws Exception {
        played(backend, 1);
        crystals(backend).put("crystals", crystals);
        LevelListActivity list = levels(1);
        page(list, 1, R.id.button_skip).performClick();
        ChallengeActivityTest.waitFor(() -> list.getFragmentManager().findFragmentByTag("dialog") != null);
        shadowOf(Looper.getMainLooper()).idle();
        ConfirmDialog dialog = (ConfirmDialog) list.getFragmentManager().findFragmentByTag("dialog");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return list;
    }

    @Test
    public void skippingALevelForTwoHundredDiamondsOpensTheNextOne() throws Exception {
        skip(backend, 250);
        ChallengeActivityTest.waitFor(() -> UserSession.getInstance().getCrystals() == 50);   // key 34
        assertEquals(50, crystals(backend).getInt("crystals"));
        assertTrue(page(levels(2), 2, R.id.button_challenge).isEnabled());
    }

    @Test
    public void tooFewDiamondsToSkipOffersToEarnThem() throws Exception {
        LevelListActivity list = skip(backend, 150);
        assertEquals(MakeDiamondActivity.class.getName(), ChallengeActivityTest.next(list).getComponent().getClassName());
        assertEquals(150, crystals(backend).getInt("crystals"));
        assertEquals(false, page(levels(2), 2, R.id.button_challenge).isEnabled());
    }
}
