package com.landelia.fundqualification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.widget.TextView;

import com.landelia.fundqualification.model.UserSession;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MineActivityTest {
    @Rule public TestBackend backend = new TestBackend();

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String started(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void homeAvatarOpensMineWithProfileCountsAndItsScreens() throws Exception {
        String token = backend.login("13800000001").getString("token");
        backend.server.call("user/share", new JSONObject().put("token", token));
        backend.server.call("task/get", new JSONObject().put("token", token).put("task_id", 3));
        backend.server.call("user/add_favorite", new JSONObject().put("token", token).put("map_id", 1)
                .put("question_ids", new JSONArray().put(11).put(12).put(13)));
        backend.server.call("user/add_map", new JSONObject().put("token", token).put("map_id", 1));
        backend.server.call("user/submit", new JSONObject().put("token", token).put("logs", new JSONArray().put(
                new JSONObject().put("map_id", 1).put("data", new JSONArray().put(
                        new JSONObject().put("chapter_id", 11).put("level_id", 111).put("star", 3))))));

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestBackend.idleUntil(() -> UserSession.getInstance().getCrystals() == 5
                && UserSession.getInstance().getPositions().size() == 1);
        home.findViewById(R.id.user_photo).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        MineActivity mine = Robolectric.buildActivity(MineActivity.class, intent).setup().get();
        TestBackend.idleUntil(() -> text(mine, R.id.question_collections).equals("3题"));

        assertEquals("user0001", text(mine, R.id.mine_nick_name));
        TypedValue male = new TypedValue();
        mine.getTheme().resolveAttribute(R.attr.iconMyGenderMale, male, true);
        assertEquals(male.resourceId, shadowOf(mine.findViewById(R.id.ic_gender).getBackground()).getCreatedFromResId());
        assertEquals("0", text(mine, R.id.text_days));
        assertEquals("1", text(mine, R.id.text_missions));
        assertEquals("3", text(mine, R.id.text_stars));
        assertEquals("5", text(mine, R.id.diamond_count));

        mine.findViewById(R.id.my_photo).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent photo = shadowOf(mine).getNextStartedActivity();
        assertEquals(ScalePhotoActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals(2, photo.getIntExtra("PHOTO_ACTION", 0));
        mine.findViewById(R.id.mine_nick_name).performClick();
        assertEquals(UserInfoActivity.class.getName(), started(mine));
        mine.findViewById(R.id.layout_collection).performClick();
        assertEquals(FavoritesListActivity.class.getName(), started(mine));
        mine.findViewById(R.id.make_diamond).performClick();
        assertEquals(MakeDiamondActivity.class.getName(), started(mine));
        shadowOf(mine).clickMenuItem(R.id.mine_setting);
        assertEquals(SettingActivity.class.getName(), started(mine));
    }
}
