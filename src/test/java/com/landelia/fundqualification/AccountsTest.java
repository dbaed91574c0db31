/*
 * Drives the real account screens under Robolectric against the ApiServer that the TestBackend
 * rule runs. Each test follows the app from screen to screen by opening the intent the last
 * activity started. It checks the server's side through backend.server.call. Network answers
 * arrive asynchronously, so the helpers poll with TestBackend.idleUntil until a started intent, a
 * dialog or a toast appears.
 */
package com.landelia.fundqualification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import apiserver.ApiServer;

import com.landelia.fundqualification.model.UserSession;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.time.Duration;

/** Register, log in, a returning user, a forgotten password, the errors BaseActivity handles. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    /**
     * Gives each test its own server. register and login create the accounts a test starts from.
     */
    @Rule public TestBackend backend = new TestBackend();

    /** The intent of the next activity that {@code from} starts, once the stand-in has answered. */
    static Intent next(Activity from) throws Exception {
        Intent[] next = new Intent[1];
        // The lambda can only capture an effectively final variable, so a one-slot array carries
        // the found intent out of it.
        TestBackend.idleUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) throws Exception {
        // Builds whichever activity class the intent names, so a test follows the app's own choice
        // of next screen.
        return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent)
                .setup().get();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The message of the dialog that shows once the stand-in has answered. */
    static String dialogMessage() throws Exception {
        // Waits until the latest dialog is an AlertDialog that is showing, then reads its message
        // view.
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && dialog().isShowing());
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Clicks a button of the dialog showing now; its listener runs through the main looper. */
    static void click(int which) {
        dialog().getButton(which).performClick();
        // Running one second of the main looper lets the posted click listener, and anything it
        // posts, take effect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private Activity fromTour(int button) throws Exception {
        TourActivity tour = Robolectric.buildActivity(TourActivity.class).setup().get();
        tap(tour, button);
        // The tour's buttons start the next screen without a request, so the intent is read at
        // once instead of through next.
        return open(shadowOf(tour).getNextStartedActivity());
    }

    private static void logIn(Activity login, String password) {
        type(login, R.id.username, "13900000001");
        type(login, R.id.password, password);
        tap(login, R.id.button_login);
    }

    @Test
    public void registerRefusesATakenPhoneAndAWrongCodeThenReachesHome() throws Exception {
        // The number is registered first, so the first attempt must be refused.
        backend.register("13900000001", "secret1");
        Activity register = fromTour(R.id.button_register);
        type(register, R.id.edit_phone_number, "13900000001");
        tap(register, R.id.button_next);
        assertEquals("该手机号已注册", dialogMessage());
        dialog().dismiss();
        type(register, R.id.edit_phone_number, "13900000002");
        tap(register, R.id.button_next);
        RegisterSmsVerifyActivity sms = open(next(register));
        // Right after a code is sent, resending waits for the countdown.
        assertFalse(sms.resendButton.isEnabled());
        String code = sms.getIntent().getStringExtra("CODE");
        // Types a code that differs from the one sent: 111111 when the sent code is 000000,
        // otherwise 000000.
        type(sms, R.id.edit_phone_number, code.equals("000000") ? "111111" : "000000");
        tap(sms, R.id.button_next);
        assertEquals("验证码错误", dialogMessage());
        dialog().dismiss();
        type(sms, R.id.edit_phone_number, code);
        tap(sms, R.id.button_next);
        RegisterCompleteActivity complete = open(next(sms));
        type(complete, R.id.nick_name, "Amy");
        type(complete, R.id.password, "secret");
        tap(complete, R.id.female);
        tap(complete, R.id.button_complete);

        // Registration ends on Home with a loaded session. The server then holds the typed
        // nickname, and gender 0 for the female choice.
        assertEquals(HomeActivity.class.getName(), next(complete).getComponent().getClassName());
        assertTrue(UserSession.getInstance().isLoaded());
        JSONObject user = backend.server.call("user/get",
                new JSONObject().put("token", UserSession.getInstance().getToken())).getJSONObject("user");
        assertEquals("Amy", user.getString("username"));
        assertEquals(0, user.getInt("gender"));
    }

    @Test
    public void resendAfterTheCountdownSendsANewCodeAndTheThirdOffersAVoiceCode() throws Exception {
        String code = backend.server.call("user/register", new JSONObject().put("phone", "13900000003")).getString("code");
        // The screen is opened directly with SMS_INTERVAL 1, so the resend countdown is over after
        // about a second.
        RegisterSmsVerifyActivity sms = open(new Intent(RuntimeEnvironment.getApplication(), RegisterSmsVerifyActivity.class)
                .putExtra("PHONE_NUMBER", "13900000003").putExtra("CODE", code).putExtra("SMS_INTERVAL", 1));
        TestBackend.idleUntil(() -> sms.resendButton.isEnabled());
        sms.resendButton.performClick();
        TestBackend.idleUntil(() -> !sms.resendButton.isEnabled());
        assertEquals(sms.getString(R.string.code_sent_to, "13900000003"), ShadowToast.getTextOfLatestToast());
        type(sms, R.id.edit_phone_number, code);
        tap(sms, R.id.button_next);
        // After a resend, the earlier code is refused.
        assertEquals("验证码错误", dialogMessage());
        dialog().dismiss();

        sms.countdown = 0;   // the minute has passed: the third SMS code is refused, a voice code is offered
        TestBackend.idleUntil(() -> sms.resendButton.isEnabled());
        sms.resendButton.performClick();
        assertEquals(sms.getString(R.string.voice_verify_message), dialogMessage());
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // The voice code appears only in the server's standard output, so System.out is captured
        // and put back in finally.
        System.setOut(new PrintStream(log, true));
        try {
            click(DialogInterface.BUTTON_POSITIVE);
            TestBackend.idleUntil(() -> log.toString().contains("voice code for 13900000003: "));
        } finally {
            System.setOut(out);
        }
        // The code is the six characters after the marker text.
        type(sms, R.id.edit_phone_number, log.toString().split("voice code for 13900000003: ")[1].substring(0, 6));
        tap(sms, R.id.button_next);
        assertEquals(RegisterCompleteActivity.class.getName(), next(sms).getComponent().getClassName());
    }

    @Test
    public void loginChecksTheInputAndThePasswordThenOpensHome() throws Exception {
        backend.register("13900000001", "secret1");
        Activity login = fromTour(R.id.button_login);
        type(login, R.id.username, "13900000001");
        // With only the phone typed, the login button stays disabled.
        assertFalse(login.findViewById(R.id.button_login).isEnabled());
        logIn(login, "abc");
        // A three-character password gets a field error, and no dialog is shown.
        assertNotNull(((EditText) login.findViewById(R.id.password)).getError());
        logIn(login, "wrong12");
        assertEquals("手机号或密码错误", dialogMessage());
        logIn(login, "secret1");
        assertEquals(HomeActivity.class.getName(), next(login).getComponent().getClassName());
        assertEquals("13900000001", UserSession.getInstance().getUser().getString("phone"));
    }

    @Test
    public void splashOpensHomeForAReturningUser() throws Exception {
        backend.login("13900000001");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs 1.6 s of main-looper time, enough for the splash's delayed start to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forgottenPasswordIsResetThroughTheSmsCode() throws Exception {
        backend.register("13900000001", "secret1");
        Activity login = fromTour(R.id.button_login);
        tap(login, R.id.forget_password);
        Activity phone = open(shadowOf(login).getNextStartedActivity());
        type(phone, R.id.edit_phone_number, "13900000001");
        tap(phone, R.id.button_next);
        RegisterSmsVerifyActivity sms = open(next(phone));
        type(sms, R.id.edit_phone_number, sms.getIntent().getStringExtra("CODE"));
        tap(sms, R.id.button_next);
        Activity reset = open(next(sms));
        type(reset, R.id.edit_password, "newpass");
        type(reset, R.id.edit_repeat_password, "newpass");
        tap(reset, R.id.button_confirm);
        Activity again = open(next(reset));
        logIn(again, "newpass");
        assertEquals(HomeActivity.class.getName(), next(again).getComponent().getClassName());
        // After the reset, the server refuses the old password.
        assertThrows(ApiServer.ApiError.class, () -> backend.server.call("user/login",
                new JSONObject().put("phone", "13900000001").put("password", "secret1")));
    }

    @Test
    public void noNetworkShowsTheToast() throws Exception {
        // Binding a free port and closing it leaves nothing listening there. Pointing the proxy at
        // it makes every request fail to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        logIn(login, "secret1");
        TestBackend.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(login.getString(R.string.no_network_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnknownTokenShowsTheDialogThenTheTour() throws Exception {
        backend.login("13900000001");
        // A token the server does not know.
        UserSession.getInstance().setToken("expired");
        Activity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        tap(info, R.id.layout_gender);
        // Choosing a gender sends a request that carries the bad token.
        ShadowDialog.getLatestDialog().findViewById(R.id.female).performClick();
        assertEquals("登录已失效，请重新登录", dialogMessage());
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(TourActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        // Confirming the dialog clears the session as well as opening the tour.
        assertFalse(UserSession.getInstance().isLoaded());
    }

    @Test
    public void maintenanceShowsTheTimeLeft() throws Exception {
        // Maintenance ends 2 h 5 min 30 s from now. The message shows the hours and the minutes,
        // and the 30 s are dropped.
        backend.server.setMaintenance(System.currentTimeMillis() / 1000 + 2 * 3600 + 5 * 60 + 30);
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        logIn(login, "secret1");
        assertEquals(login.getString(R.string.server_maintain_long_time, 2L, 5L), dialogMessage());
        click(DialogInterface.BUTTON_POSITIVE);
        // OK finishes the screen, because the server cannot serve it.
        assertTrue(login.isFinishing());
    }
}
