package com.landelia.fundqualification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.landelia.fundqualification.model.UserSession;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DiamondForwardActivityTest {
    @Rule public TestBackend backend = new TestBackend();

    /** The sender holds 15 diamonds on the stand-in (three shares, task 21); its session shows {@code shown}. */
    private DiamondForwardActivity open(int shown) throws Exception {
        String token = backend.login("13800000001").getString("token");
        backend.register("13800000002", "secret1");
        for (int i = 0; i < 3; i++) backend.server.call("user/share", new JSONObject().put("token", token));
        backend.server.call("task/get", new JSONObject().put("token", token).put("task_id", 21));
        UserSession.getInstance().setCrystals(shown);
        return Robolectric.buildActivity(DiamondForwardActivity.class).setup().get();
    }

    private int balance(String phone) throws Exception {
        return backend.server.call("user/login", new JSONObject().put("phone", phone).put("password", "secret1"))
                .getJSONObject("user").getInt("crystals");
    }

    private static String refusal() throws Exception {
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void anUnknownPhoneIsRefusedAndACountClampedToTheBalanceGoesToARegisteredOne() throws Exception {
        DiamondForwardActivity forward = open(15);
        EditText phone = forward.findViewById(R.id.input_forward_name);
        EditText count = forward.findViewById(R.id.input_forward_count);
        count.setText("80");
        assertEquals("15", count.getText().toString());
        phone.setText("13900000000");
        forward.findViewById(R.id.button_submit).performClick();
        assertEquals("该手机号未注册", refusal());
        assertEquals("", phone.getText().toString());

        phone.setText("1380000000");
        assertFalse(forward.findViewById(R.id.button_submit).isEnabled());
        phone.setText("13800000002");
        assertTrue(forward.findViewById(R.id.button_submit).isEnabled());
        forward.findViewById(R.id.button_submit).performClick();
        TestBackend.idleUntil(forward::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(forward).getResultCode());
        assertEquals(0, UserSession.getInstance().getCrystals());
        assertEquals(15, balance("13800000002"));
    }

    @Test
    public void givingMoreThanTheBalanceIsRefusedAndMovesNothing() throws Exception {
        DiamondForwardActivity forward = open(50); // the session's balance is out of date
        ((EditText) forward.findViewById(R.id.input_forward_count)).setText("50");
        ((EditText) forward.findViewById(R.id.input_forward_name)).setText("13800000002");
        forward.findViewById(R.id.button_submit).performClick();
        assertEquals("钻石不足", refusal());
        assertFalse(forward.isFinishing());
        assertEquals(15, balance("13800000001"));
        assertEquals(0, balance("13800000002"));
    }
}
