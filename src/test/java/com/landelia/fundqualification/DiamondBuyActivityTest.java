/*
 * Robolectric tests for buying diamonds: going from MakeDiamondActivity into DiamondBuyActivity,
 * choosing a product in the grid, confirming the channel dialog and answering from
 * WXPayEntryActivity. pay() performs the choose-and-confirm steps and returns the started payment
 * request. answer() runs WXPayEntryActivity on it and delivers the result by hand, because
 * Robolectric passes no results between activities. Diamonds are credited only when the server was
 * notified of the charge before the screen reports success. Success alone ends in a failed
 * confirmation with no diamonds, and an answer with no preset result reads as cancelled.
 */
package com.landelia.fundqualification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.landelia.fundqualification.model.UserSession;
import com.landelia.fundqualification.wxapi.WXPayEntryActivity;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DiamondBuyActivityTest {
    @Rule public TestBackend backend = new TestBackend();

    /** Taps a product, checks the channel dialog's amount and confirms; returns the payment screen's start. */
    private static IntentForResult pay(DiamondBuyActivity buy, int product, String amount) throws Exception {
        GridView grid = buy.findViewById(R.id.diamonds);
        // The grid must show its three products before a click; the position is passed as both
        // position and id.
        TestBackend.idleUntil(() -> grid.getAdapter().getCount() == 3);
        grid.performItemClick(null, product, product);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The channel dialog states the product's diamond count, which is checked before
        // confirming.
        assertEquals(amount, ((TextView) dialog.findViewById(R.id.diamond_amount)).getText().toString());
        dialog.findViewById(R.id.pay_ok).performClick();
        // The payment screen starts after the confirm tap, so the wait peeks without consuming;
        // getNext then takes that start.
        TestBackend.idleUntil(() -> shadowOf(buy).peekNextStartedActivityForResult() != null);
        return shadowOf(buy).getNextStartedActivityForResult();
    }

    /** Runs the payment screen stand-in on the charge and hands its answer back to the store. */
    private static void answer(DiamondBuyActivity buy, IntentForResult payment) {
        // The payment screen is only created; its result, set by setNextResultForTest or left
        // unset, is handed back to buy.
        WXPayEntryActivity screen = Robolectric.buildActivity(WXPayEntryActivity.class, payment.intent).create().get();
        shadowOf(buy).receiveResult(payment.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void aPaidPurchaseFromTheEarnScreenCreditsTheProductsDiamonds() throws Exception {
        backend.login("13800000001");
        MakeDiamondActivity make = Robolectric.buildActivity(MakeDiamondActivity.class).setup().get();
        make.findViewById(R.id.buy).performClick();
        IntentForResult store = shadowOf(make).getNextStartedActivityForResult();
        // The earn screen starts the store with request code 12, and that request is later used to
        // deliver the store's result.
        assertEquals(12, store.requestCode);
        DiamondBuyActivity buy = Robolectric.buildActivity(DiamondBuyActivity.class, store.intent).setup().get();
        // The first pay only checks product 0's dialog text; its payment start is consumed and
        // never answered, and the second pay takes product 1.
        pay(buy, 0, "60钻石");
        IntentForResult payment = pay(buy, 1, "300钻石");
        JSONObject charge = new JSONObject(payment.intent.getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE"));
        // The 300-diamond product charges an amount of 3000.
        assertEquals(3000, charge.getInt("amount"));

        backend.server.call("pay/notify", charge); // the payment provider's notice of the paid charge
        WXPayEntryActivity.setNextResultForTest("success");
        answer(buy, payment);
        TestBackend.idleUntil(buy::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(buy).getResultCode());
        assertEquals(300, UserSession.getInstance().getCrystals());
        // The store's OK result is fed to the earn screen, and one second of main looper time lets
        // its count show 300.
        shadowOf(make).receiveResult(store.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("300", MineActivityTest.text(make, R.id.diamond_count));
    }

    @Test
    public void anUnpaidPurchaseCreditsNothing() throws Exception {
        String token = backend.login("13800000001").getString("token");
        DiamondBuyActivity buy = Robolectric.buildActivity(DiamondBuyActivity.class).setup().get();
        // Answering with no preset result reads as cancelled.
        answer(buy, pay(buy, 0, "60钻石"));
        assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());

        // the payment screen says success, but no payment reached the stand-in: its check says unpaid
        IntentForResult payment = pay(buy, 0, "60钻石");
        WXPayEntryActivity.setNextResultForTest("success");
        answer(buy, payment);
        TestBackend.idleUntil(buy::isFinishing);
        assertEquals("支付结果确认失败", ShadowToast.getTextOfLatestToast());
        assertEquals(0, UserSession.getInstance().getCrystals());
        // The server's balance is checked as well, so nothing was credited either locally or
        // remotely.
        assertEquals(0, backend.server.call("user/get", new JSONObject().put("token", token))
                .getJSONObject("user").getInt("crystals"));
    }
}
