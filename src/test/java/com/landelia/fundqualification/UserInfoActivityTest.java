/*
 * Tests profile edits end to end against the test backend. The first test changes the gender
 * through a dialog and the nickname through ChangeNameActivity. It then restores the old stored
 * profile and checks that creating HomeActivity brings back the values held on the server. The
 * second test writes an 800×600 JPEG and picks it through MineActivity's album path and
 * ScalePhotoActivity. It then checks that the served photo matches the cache and that the shown
 * photo is the expected square.
 */
package com.landelia.fundqualification;

import static com.landelia.fundqualification.AccountsTest.open;
import static com.landelia.fundqualification.AccountsTest.tap;
import static com.landelia.fundqualification.AccountsTest.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.TextView;

import com.landelia.fundqualification.model.UserSession;
import com.landelia.fundqualification.storage.CacheManager;
import com.landelia.fundqualification.util.AppUtils;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/** The profile (gender, nickname) and the photo. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {
    @Rule public TestBackend backend = new TestBackend();

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void genderAndNicknameAreChangedAndComeBackAfterARestart() throws Exception {
        JSONObject before = backend.login("13600000001");
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        tap(info, R.id.layout_gender);
        ShadowDialog.getLatestDialog().findViewById(R.id.female).performClick();
        // The gender change is saved asynchronously, so the test waits until the session reports
        // it.
        TestBackend.idleUntil(() -> !UserSession.getInstance().isMale());
        assertEquals(info.getString(R.string.female), text(info, R.id.gender));
        tap(info, R.id.layout_nickname);
        Intent nameIntent = shadowOf(info).getNextStartedActivity();
        ChangeNameActivity name = open(nameIntent);
        // The spaces around the name are trimmed before saving, as the later check for the bare
        // name shows.
        type(name, R.id.change_nickname, " Bob ");
        tap(name, R.id.button_save);
        TestBackend.idleUntil(name::isFinishing);
        // Robolectric does not deliver results by itself, so the OK result is handed over by hand
        // to refresh the nickname row.
        shadowOf(info).receiveResult(nameIntent, Activity.RESULT_OK, null);
        assertEquals("Bob", text(info, R.id.nickname));

        // a restart with the old stored profile: the home screen's onCreate refreshes it by key 16
        UserSession.getInstance().saveUserInfo(before);
        // Only create() runs, which is enough to start the refresh; the wait below ends once the
        // server's name is back in the session.
        Robolectric.buildActivity(HomeActivity.class).create();
        TestBackend.idleUntil(() -> UserSession.getInstance().getUsername().equals("Bob"));
        UserInfoActivity again = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        assertEquals("Bob", text(again, R.id.nickname));
        assertEquals(info.getString(R.string.female), text(again, R.id.gender));
    }

    @Test
    public void aChosenPictureIsCroppedUploadedServedAndShown() throws Exception {
        backend.login("13600000002");
        File picture = File.createTempFile("picture", ".jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // Creates a real JPEG file on disk for the album pick to point at.
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        tap(mine, R.id.my_photo);
        // Item 1 of the photo dialog is the album choice.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1); // album
        Intent scaleIntent = shadowOf(mine).getNextStartedActivity();
        ScalePhotoActivity scale = open(scaleIntent);
        Intent pick = shadowOf(scale).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The pick's reply is delivered by hand, carrying the file's Uri.
        shadowOf(scale).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        tap(scale, R.id.select);
        TestBackend.idleUntil(scale::isFinishing);

        String url = UserSession.getInstance().getPhotoUrl();
        // The photo served at the session's URL must equal the bytes cached under that same URL.
        try (InputStream served = new URL(url).openStream()) {
            assertArrayEquals(CacheManager.getInstance().get(url), served.readAllBytes());
        }
        shadowOf(mine).receiveResult(scaleIntent, Activity.RESULT_OK, null);
        Bitmap shown = ((BitmapDrawable) ((ImageView) mine.findViewById(R.id.my_photo)).getDrawable()).getBitmap();
        // the crop: a square of two thirds of the screen's shorter side, at most 500 px
        assertEquals(Math.min(500, AppUtils.getInstance().getScreenMin() * 2 / 3), shown.getWidth());
        assertEquals(shown.getWidth(), shown.getHeight());
    }
}
