/*
 * First registration screen, also reused for password recovery when the FORGET_PASSWORD extra is
 * true. The user enters a phone number, and onClick checks that it is 11 characters long. It then
 * sends the number with a timestamp under request type 1 for registration or 4 for recovery. A
 * successful response opens RegisterSmsVerifyActivity with the phone, the mode flag, the returned
 * code and any sms_interval, then closes this screen. Error 611 instead shows a voice verification
 * dialog for the same phone and request type.
 */
package com.landelia.fundqualification;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.landelia.fundqualification.util.AppUtils;
import com.landelia.fundqualification.util.ServerClock;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterPhoneNumberActivity extends BaseActivity {
    private EditText phoneInput;
    private String phone;
    private boolean forgetPassword;
    private Button nextButton;
    private TextView policyText;

    private TextWatcher phoneWatcher = new PhoneNumberWatcher(this);

    /**
     * Remembers the last sent type so onErrorResponse can offer voice verification for the same
     * flow.
     */
    private int requestType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_phone_number);

        forgetPassword = getIntent().getBooleanExtra("FORGET_PASSWORD", false);

        initTitleBar();
        enableHomeUp();

        phoneInput = (EditText) findViewById(R.id.edit_phone_number);
        phoneInput.setHint(R.string.support_china_mainland);
        phoneInput.addTextChangedListener(phoneWatcher);

        SpannableString policy = new SpannableString(getString(R.string.agree_policy));
        // The clickable span starts at the fixed offset 21 and runs to the end, so the
        // agree_policy text must be at least 21 characters or setSpan throws; wording of a
        // different length shifts which words become the link.
        policy.setSpan(new PrivacyPolicyLinkSpan(this, "http://policy-site.example/privacy/"), 21, policy.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        // Set color
        TypedValue typedValue = new TypedValue();
        // With resolveRefs true the attribute resolves to a resource id, which must name a color
        // for ContextCompat.getColor to succeed.
        getTheme().resolveAttribute(R.attr.textColorThemeGreen, typedValue, true);
        policy.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, typedValue.resourceId)),
                21, policy.length(), 0);

        policyText = (TextView) findViewById(R.id.policy_text);
        policyText.setText(policy);
        // Without LinkMovementMethod the TextView would not pass clicks on to the span.
        policyText.setMovementMethod(LinkMovementMethod.getInstance());

        ((TextView) findViewById(R.id.text_type)).setText(R.string.phone_number);
        ((TextView) findViewById(R.id.text_message)).setText(R.string.phone_number_wont_reveal);

        if (forgetPassword) {
            // Change title
            setTitleRes(R.string.find_password);

            // Hide message
            findViewById(R.id.text_message).setVisibility(View.GONE);

            // Hide policy
            findViewById(R.id.policy_text).setVisibility(View.GONE);

            // Change button position
            nextButton = (Button) findViewById(R.id.button_next);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(nextButton.getLayoutParams());
            // The margins are set to 20 dp left and right and 180 dp top, each converted to pixels
            // through dpToPx.
            params.setMargins(AppUtils.getInstance().dpToPx(20.0F), AppUtils.getInstance().dpToPx(180.0F),
                    AppUtils.getInstance().dpToPx(20.0F), 0);
            nextButton.setLayoutParams(params);
        } else {
            // Register
            ((Button) findViewById(R.id.button_next)).setText(R.string.register);
            setTitleRes(R.string.title_activity_sms_verify);
        }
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
            // Both send types end the same way; the flag passed on tells the next screen which
            // flow it is in.
            case 4:

                Intent intent = new Intent(RegisterPhoneNumberActivity.this,
                        RegisterSmsVerifyActivity.class);
                intent.putExtra("PHONE_NUMBER", phone);
                intent.putExtra("FORGET_PASSWORD", forgetPassword);
                // optString yields an empty string when the response has no code.
                intent.putExtra("CODE", response.optString("code"));
                // SMS_INTERVAL is added only when the server sends it, so
                // RegisterSmsVerifyActivity falls back to its default of 60.
                if (response.has("sms_interval")) {
                    intent.putExtra("SMS_INTERVAL", response.optInt("sms_interval"));
                }
                startActivity(intent);
                // Finishing removes this screen from the back stack, so Back from verification
                // skips it.
                finish();
            default:
        }
    }

    @Override
    public void onErrorResponse(Request request, VolleyError error) {
        // The progress indicator is dismissed before branching, so it is gone both for the 611
        // case and for the default handling.
        dismissProgress();

        switch (error.getCode()) {
            case 611:
                showVoiceVerifyDialog(phone, requestType);
                break;
            default:
                super.onErrorResponse(request, error);
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_next:
                phoneInput.setError(null);

                phone = phoneInput.getText().toString();
                // Only the length is checked: 11 characters pass, with no check that they are
                // digits.
                if (phone.length() != 11) {
                    phoneInput.setError(getString(R.string.error_phone_number));
                } else {
                    MobclickAgent.onEvent(this, "RegisterPhoneNextButton");
                    try {
                        JSONObject object = new JSONObject();
                        object.put("phone", phone);
                        // The server clock value is integer-divided by 1000 before it is sent.
                        object.put("timestamp", ServerClock.getInstance().now() / 1000);

                        // requestType is stored before sending so that a later 611 error reuses
                        // it.
                        requestType = forgetPassword ? 4 : 1;
                        sendRequest(object, requestType);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }
}
