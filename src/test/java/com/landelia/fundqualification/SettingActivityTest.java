/*
 * Drives the settings screen and the screens it opens against the test backend: password change,
 * night mode, clearing local data, version checks, logout, feedback and the about page. Each test
 * starts with a logged-in user and a freshly set-up SettingActivity. Rows are tapped, and the
 * started activity is built from its intent with AccountsTest's helpers. Replies that arrive
 * asynchronously are awaited by idling the main looper until a toast or a dialog appears.
 */
package com.landelia.fundqualification;

import static com.landelia.fundqualification.AccountsTest.click;
import static com.landelia.fundqualification.AccountsTest.dialog;
import static com.landelia.fundqualification.AccountsTest.dialogMessage;
import static com.landelia.fundqualification.AccountsTest.open;
import static com.landelia.fundqualification.AccountsTest.tap;
import static com.landelia.fundqualification.AccountsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.landelia.fundqualification.model.CourseProgress;
import com.landelia.fundqualification.model.ExamInfo;
import com.landelia.fundqualification.model.UserSession;
import com.landelia.fundqualification.storage.MissionDatabase;
import com.landelia.fundqualification.util.AppUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Change password, the settings, feedback and correction, about. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * Gives each test its own backend and clears the stored session before the test runs.
     */
    @Rule public TestBackend backend = new TestBackend();
    private SettingActivity settings;

    @Before
    public void logInAndOpenSettings() throws Exception {
        // AppUtils is a singleton, so its account and updating flag are reset here explicitly
        // before logging in.
        AppUtils.getInstance().setAccount(null);
        AppUtils.getInstance().setUpdating(false);
        backend.login("13700000001");
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /**
     * Taps a settings row and builds the activity that the tap started. The caller's variable type
     * picks T, so a wrong type fails with a ClassCastException at the assignment.
     */
    private <T extends Activity> T openFromSettings(int row) throws Exception {
        tap(settings, row);
        return open(shadowOf(settings).getNextStartedActivity());
    }

    /**
     * The toast record is reset first so the wait below cannot be met by an earlier toast. After
     * the thanks toast, one second of looper time runs, and after that the screen is expected to
     * be finishing.
     */
    private static void submitAndExpectThanks(FeedBackActivity screen, String text) throws Exception {
        ShadowToast.reset();
        type(screen, R.id.feedback, text);
        tap(screen, R.id.button_submit);
        TestBackend.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(screen.getString(R.string.feedback_receive), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void changePasswordChecksTheRepeatAndTheOldPassword() throws Exception {
        ChangePasswordActivity change = openFromSettings(R.id.account_layout);
        type(change, R.id.edit_old_password, "wrongold");
        type(change, R.id.edit_new_password, "newpass1");
        type(change, R.id.edit_repeat_password, "newpass2");
        tap(change, R.id.button_submit);
        // When the new password and its repeat differ, the error is shown on the repeat field
        // itself.
        assertNotNull(((EditText) change.findViewById(R.id.edit_repeat_password)).getError());
        type(change, R.id.edit_repeat_password, "newpass1");
        tap(change, R.id.button_submit);
        // Once the two passwords match, the request goes out and the backend's rejection of the
        // old password appears as the dialog message.
        assertEquals("原密码错误", dialogMessage());
        dialog().dismiss();
        // secret1 is the password TestBackend.login registers with.
        type(change, R.id.edit_old_password, "secret1");
        tap(change, R.id.button_submit);
        assertEquals(change.getString(R.string.modify_success_prompt), dialogMessage());
        click(Dialog.BUTTON_POSITIVE);
        assertTrue(change.isFinishing());
        // Logging in with the new password confirms that the change reached the backend.
        backend.server.call("user/login", new JSONObject().put("phone", "13700000001").put("password", "newpass1"));
    }

    @Test
    public void nightModeStaysAfterARestart() {
        tap(settings, R.id.switch_layout);
        assertTrue(settings.nightMode);
        // A second, new instance must read the mode back from what the first one stored. Its
        // switch, the row's last child, must show checked.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ViewGroup row = again.findViewById(R.id.switch_layout);
        assertTrue(again.nightMode);
        assertTrue(((CompoundButton) row.getChildAt(row.getChildCount() - 1)).isChecked());
    }

    @Test
    public void clearDataEmptiesTheLocalTables() throws Exception {
        // These two additions must leave missions in the local database, as the next assert
        // checks.
        UserSession.getInstance().addPosition(new ExamInfo(new JSONObject().put("id", 3).put("name", "Laws")), true);
        UserSession.getInstance().addEntry(new CourseProgress(new JSONObject().put("id", 7).put("name", "Course")));
        assertFalse(MissionDatabase.getInstance().loadMissions().isEmpty());
        tap(settings, R.id.clear_cache_layout);
        click(Dialog.BUTTON_POSITIVE);
        assertTrue(MissionDatabase.getInstance().loadMissions().isEmpty());
        // After clearing, the position stays in the session, but its current index is reset to -1.
        assertEquals(-1, ((ExamInfo) UserSession.getInstance().getPositions().get(0)).getCurrentIndex());
    }

    @Test
    public void versionCheckFollowsTheStandInsConfigs() throws Exception {
        tap(settings, R.id.version_check_layout);
        // With the seeded android config unchanged, the check finds no newer version and says so
        // in a toast.
        TestBackend.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(settings.getString(R.string.no_new_version), ShadowToast.getTextOfLatestToast());

        // The seeded config is edited in place so that later version checks see the new numbers.
        JSONObject android = backend.server.seed.getJSONObject("configs").getJSONObject("android");
        android.put("current_version", 2);
        tap(settings, R.id.version_check_layout);
        // A current_version of 2 brings an update dialog with the release notes as its message and
        // a negative button labelled update_dialog_negative.
        assertEquals("Bug fixes.", dialogMessage());
        assertEquals(settings.getString(R.string.update_dialog_negative), dialog().getButton(Dialog.BUTTON_NEGATIVE).getText());
        dialog().dismiss();
        // With min_version also at 2, the negative button no longer just closes the dialog. It
        // sends the home intent and finishes the screen.
        android.put("min_version", 2);
        tap(settings, R.id.version_check_layout);
        assertEquals("Bug fixes.", dialogMessage());
        click(Dialog.BUTTON_NEGATIVE); // quit
        assertTrue(shadowOf(settings).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void logoutReturnsToTheTourWithoutTheSession() {
        tap(settings, R.id.logout_layout);
        click(Dialog.BUTTON_POSITIVE);
        // Logout starts the tour, unloads the session and removes user_info from the USER
        // preferences.
        assertEquals(TourActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertFalse(UserSession.getInstance().isLoaded());
        assertNull(settings.getSharedPreferences("USER", 0).getString("user_info", null));
    }

    @Test
    public void feedbackAndCorrectionRefuseEmptyAndOverLongText() throws Exception {
        FeedBackActivity feedback = openFromSettings(R.id.suggest_layout);
        type(feedback, R.id.feedback, "   ");
        // Text that is only whitespace leaves the submit button disabled.
        assertFalse(feedback.findViewById(R.id.button_submit).isEnabled());
        type(feedback, R.id.feedback, new String(new char[400]).replace('\0', 'x'));
        // A 400-character input is cut to 300 characters.
        assertEquals(300, feedback.feedbackInput.length());
        // The same screen then takes a real message; the thanks toast and finishing end its use.
        submitAndExpectThanks(feedback, "Works well");
        // a question page opens the same screen with the question's id (QuestionBaseActivity.openFeedback)
        submitAndExpectThanks(open(new Intent(settings, FeedBackActivity.class).putExtra("INTENT_QUESTION_ID", 42L)), "B");
    }

    @Test
    public void aboutShowsTheVersionAndTheConfigItemsAndCopiesOne() throws Exception {
        AboutActivity about = openFromSettings(R.id.about_layout);
        // The version label is shown with a v prefix.
        assertEquals("v1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
        ListView list = about.findViewById(R.id.listview);
        // The two config items come from the backend asynchronously. populateItems then creates
        // the rows so getChildAt can reach them.
        TestBackend.idleUntil(() -> list.getAdapter().getCount() == 2);
        shadowOf(list).populateItems();
        assertEquals("客服电话：400-000-0000", ((TextView) list.getChildAt(0).findViewById(R.id.text)).getText().toString());
        // A long press copies only the number after the label, not the whole row text.
        list.getChildAt(0).performLongClick();
        ClipboardManager clipboard = about.getSystemService(ClipboardManager.class);
        assertEquals("400-000-0000", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
