/*
 * Second step of registration or password recovery: it receives the phone number, flow flag,
 * server code and resend interval from RegisterPhoneNumberActivity and asks the user for the SMS
 * code. A java.util.Timer runs ResendCountdownTask every second while the resend button is
 * disabled, with the countdown state and handler left package-visible. The next button posts the
 * entered code under type 3 or 4 to SmsVerifyResponseListener. The resend button posts a new send
 * request, and its success restarts the countdown in handleResponse. onDestroy cancels the timer
 * so the task stops with the activity.
 */
package com.landelia.fundqualification;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.landelia.fundqualification.service.CodedJsonObjectRequest;
import com.landelia.fundqualification.util.ServerClock;
import com.landelia.fundqualification.util.AppUtils;
import com.landelia.fundqualification.util.RequestManager;

import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterSmsVerifyActivity extends BaseActivity {
    Button resendButton;
    private EditText codeInput;

    boolean forgetPassword;
    String phone;
    String code;
    private int requestType;
    int countdown;
    private int smsInterval;

    Timer timer;
    ResendCountdownTask countdownTask;
    ResendCountdownHandler countdownHandler;

    private TextWatcher codeWatcher = new SmsCodeWatcher(this);;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_sms_verify);

        countdownHandler = new ResendCountdownHandler(this);

        phone = getIntent().getStringExtra("PHONE_NUMBER");
        code = getIntent().getStringExtra("CODE");
        forgetPassword = getIntent().getBooleanExtra("FORGET_PASSWORD", false);
        // A missing extra means the server sent no sms_interval, so 60 is used.
        smsInterval = getIntent().getIntExtra("SMS_INTERVAL", 60);
        countdown = smsInterval;
        timer = new Timer();

        initTitleBar();
        enableHomeUp();

        resendButton = (Button) findViewById(R.id.button_resend);

        codeInput = (EditText) findViewById(R.id.edit_phone_number);
        codeInput.addTextChangedListener(codeWatcher);

        // Only debuggable builds prefill the field with the code echoed by the server; an empty
        // string from optString leaves the field empty.
        if (AppUtils.getInstance().isDebuggable() && code != null) {
            codeInput.setText(code);
        }

        String message = getString(R.string.code_sent_to, phone);

        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.textColorExerciseBookWrongRed, typedValue, true);
        Spannable spannable = new SpannableString(message);
        // The colored range is characters 8 to 18, which is 11 characters, the same length the
        // previous screen requires of a phone number; setSpan throws if the formatted message is
        // shorter than 19 characters.
        spannable.setSpan(new ForegroundColorSpan(
                ContextCompat.getColor(this, typedValue.resourceId)), 8, 19, 0);

        ((TextView) findViewById(R.id.text_message)).setText(spannable);

        // Verification uses type 3 for registration and 4 for recovery, while resends use 1 or 4.
        requestType = forgetPassword ? 4 : 3;

        startCountdown();
    }

    private void startCountdown() {
        // countdown is reset from smsInterval on each start, so a renewed interval takes effect on
        // the next countdown.
        resendButton.setEnabled(false);
        countdown = smsInterval;

        // onDestroy nulls the timer after cancelling it, and a cancelled Timer cannot schedule
        // again, so a new one is created in that case.
        if (timer == null) {
            timer = new Timer();
        }

        countdownTask = new ResendCountdownTask(this);
        // A zero delay makes the first tick run at once, then one tick every 1000 ms.
        timer.schedule(countdownTask, 0, 1000);
    }

    @Override
    protected void onDestroy() {
        // Cancelling discards the scheduled tasks, so no tick runs against a destroyed activity.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResponse(Request request, Object response) {
        handleResponse(request, (JSONObject) response);
    }

    @Override
    public final void handleResponse(Request request, JSONObject response) {
        Log.v(getClass().getSimpleName(), "Verification code sent successfully");
        super.handleResponse(request, response);

        switch (request.getCode()) {
            case 1:
            case 4:
                // Verification responses go to responseListener2, so this branch handles the
                // resend requests that use this activity as their listener.
                countdownHandler.sendEmptyMessage(1);

                // Renew interval
                if (response != null) {
                    // optInt keeps the current interval when the key is missing or not a number;
                    // for example, a response with sms_interval 90 makes the next countdown start
                    // at 90.
                    smsInterval = response.optInt("sms_interval", smsInterval);
                }

                startCountdown();
                break;
            default:
        }
    }

    @Override
    public void onErrorResponse(Request request, VolleyError error) {
        dismissProgress();

        switch (error.getCode()) {
            case 611:
                // requestType is 4 in recovery mode, so the voice dialog gets 4 or 1, the same
                // type the resend button uses.
                showVoiceVerifyDialog(phone, forgetPassword ? requestType : 1);
                break;
            default:
                super.onErrorResponse(request, error);
        }
    }

    /**
     * Handles the response to the code verification request
     */
    private Response.Listener responseListener2 = new SmsVerifyResponseListener(this);

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_next:
                // The typed value replaces the server-provided code kept since onCreate.
                code = codeInput.getText().toString();

                MobclickAgent.onEvent(this, "SmsVerifyNextButton");
                try {
                    // Send code with user input
                    JSONObject object = new JSONObject();
                    object.put("phone", phone);
                    object.put("code", code);

                    // Errors still come back to this activity, so a 611 here also opens the voice
                    // dialog.
                    CodedJsonObjectRequest request = new CodedJsonObjectRequest(Request.Method.POST, requestType, object,
                            responseListener2, this);
                    RequestManager.getInstance().add(request);
                    showLoading(request);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.button_resend:
                MobclickAgent.onEvent(this, "SmsVerifyResendButton");
                try {
                    JSONObject object = new JSONObject();
                    object.put("phone", phone);
                    object.put("timestamp", ServerClock.getInstance().now() / 1000);

                    // This is the same type as the first send in RegisterPhoneNumberActivity, so
                    // on success handleResponse restarts the countdown.
                    CodedJsonObjectRequest request = new CodedJsonObjectRequest(Request.Method.POST,
                            forgetPassword ? requestType : 1,
                            object, this, this);

                    RequestManager.getInstance().add(request);
                    showLoading(request);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
        }
    }
}
