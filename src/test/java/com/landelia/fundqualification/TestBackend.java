package com.landelia.fundqualification;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import apiserver.ApiServer;

import com.landelia.fundqualification.model.UserSession;
import com.landelia.fundqualification.util.AppUtils;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * Test rule: a fresh backend stand-in for each test, with the JVM proxy setting pointing at it,
 * and no stored session. register() makes a user on the stand-in; login() also stores the session
 * in the app as the login screen would.
 */
public class TestBackend extends ExternalResource {
    public ApiServer server;

    @Override
    protected void before() throws Throwable {
        AppUtils.getInstance().setContext(RuntimeEnvironment.getApplication());
        UserSession.getInstance().clear();
        server = new ApiServer();
        server.start();
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Registers a user on the stand-in through its own keys; returns the login reply. */
    public JSONObject register(String phone, String password) throws Exception {
        JSONObject code = server.call("user/register", new JSONObject().put("phone", phone));
        JSONObject verified = server.call("user/verify",
                new JSONObject().put("phone", phone).put("code", code.getString("code")));
        return server.call("user/create", new JSONObject().put("phone", phone)
                .put("token", verified.getString("token")).put("username", "user" + phone.substring(7))
                .put("password", password).put("gender", "M"));
    }

    /** Registers a user and stores the session in the app; returns the login reply. */
    public JSONObject login(String phone) throws Exception {
        JSONObject reply = register(phone, "secret1");
        UserSession.getInstance().saveUserInfo(new JSONObject(reply.toString()));
        return reply;
    }

    /** Runs the main looper (and lets the request threads work) until the condition holds. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
