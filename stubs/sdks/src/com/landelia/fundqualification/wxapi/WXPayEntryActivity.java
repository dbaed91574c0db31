// Stand-in for the Ping++ payment screen (billing stand-in), which the app opens as
// <package>.wxapi.WXPayEntryActivity with the String extra
// "com.pingplusplus.android.PaymentActivity.CHARGE". No payment can be made here: it answers
// unpaid, i.e. it finishes at once with RESULT_OK and a result Intent whose "pay_result" is
// "cancel", with non-null "error_msg" and "extra_msg". Only a test's own call to
// setNextResultForTest(String) makes the next answer something else (e.g. "success"), once.
package com.landelia.fundqualification.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WXPayEntryActivity extends Activity {
    static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";
    private static final String UNPAID = "cancel";
    private static String nextResult = UNPAID;

    /** For tests only: the result of the next payment (success, fail, cancel or invalid). */
    public static synchronized void setNextResultForTest(String payResult) {
        nextResult = payResult == null ? UNPAID : payResult;
    }

    private static synchronized String takeNextResult() {
        String result = nextResult;
        nextResult = UNPAID;
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String charge = getIntent().getStringExtra(EXTRA_CHARGE);
        String payResult = takeNextResult();
        Intent data = new Intent();
        data.putExtra("pay_result", payResult);
        data.putExtra("error_msg", "success".equals(payResult) ? "" : "user_cancelled");
        data.putExtra("extra_msg", charge == null ? "no charge given" : "billing stand-in");
        setResult(RESULT_OK, data);
        finish();
    }
}
