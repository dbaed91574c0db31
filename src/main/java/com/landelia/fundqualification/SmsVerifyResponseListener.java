/*
 * Handles a successful SMS code check. It opens either the account completion screen for a new
 * registration or the password reset screen, then closes the verify screen.
 */
package com.landelia.fundqualification;

import android.content.Intent;

import com.android.volley.Request;
import com.android.volley.Response;

import com.landelia.fundqualification.model.UserSession;

import org.json.JSONObject;

/**
 * Response listener for SMS code verification.
 */
final class SmsVerifyResponseListener implements Response.Listener<JSONObject> {

    private RegisterSmsVerifyActivity activity;


    /**
     * Constructor.
     * @param activity activity.
     */
    SmsVerifyResponseListener(RegisterSmsVerifyActivity activity) {
        this.activity = activity;
    }


    @Override
    public final void onResponse(Request request, JSONObject response) {

        // Clear progress first
        activity.dismissProgress();

        // Start appropriate activity for registration or password reset
        Intent intent;
        String token = null;
        // The forgetPassword flag picks the path.
        if (!activity.forgetPassword) {

            // Register number
            token = response.optString("token");
            UserSession.getInstance().setToken(token);
            intent = new Intent(activity, RegisterCompleteActivity.class);
            intent.putExtra("TOKEN", token);

        } else {

            // Reset password
            intent = new Intent(activity, PasswordResetActivity.class);
            // For a reset, the entered SMS code goes to PasswordResetActivity instead of a token.
            intent.putExtra("CODE", activity.code);
        }
        // Both paths carry the phone number.
        intent.putExtra("PHONE_NUMBER", activity.phone);
        activity.startActivity(intent);
        // Finishing means Back does not return to the verification step.
        activity.finish();
    }
}
