/*
 * Makes a text link that opens the privacy policy page in the app's WebViewActivity when clicked.
 */
package com.landelia.fundqualification;

import android.content.Intent;
import android.view.View;

/**
 * Clickable span for privacy policy.
 */
final class PrivacyPolicyLinkSpan extends UnderlessUrlSpan {
    
    private RegisterPhoneNumberActivity activity;
    

    PrivacyPolicyLinkSpan(RegisterPhoneNumberActivity activity, String url) {
        super(activity, url);
        this.activity = activity;
    }
    
    
    @Override
    public final void onClick(View widget) {
        // The page address travels in the "URL" extra that WebViewActivity reads.
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("URL", "http://policy.example/privacy/");
        activity.startActivity(intent);
    }
}
