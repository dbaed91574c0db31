/*
 * Uses JavaScript prompt calls from explanation pages as a message channel. The message "ad" logs
 * an analytics event, reports the click with the ad id and opens the ad link in WebViewActivity.
 * Every prompt is cancelled and reported as handled, so no prompt dialog appears.
 */
package com.landelia.fundqualification.adapter;

import android.content.Intent;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.umeng.analytics.MobclickAgent;
import com.landelia.fundqualification.MistakeExplainActivity;
import com.landelia.fundqualification.WebViewActivity;

final class MistakeExplainChromeClient extends WebChromeClient {

    private MistakeExplainAdapter adapter;

    private MistakeExplainActivity activity;

    MistakeExplainChromeClient(MistakeExplainAdapter adapter, MistakeExplainActivity activity) {
        super();
        this.adapter = adapter;
        this.activity = activity;
    }

    @Override
    public final boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                              JsPromptResult result) {
        super.onJsPrompt(view, url, message, defaultValue, result);

        // Ad id and link are read from the adapter at click time, so the latest setAdInfo applies.
        if (message.equals("ad")) {
            MobclickAgent.onEvent(activity, "ClickAnalyticalAd");
            activity.reportAdClick(adapter.adInfo.optInt("id"));
            Intent i = new Intent(activity, WebViewActivity.class);
            i.putExtra("URL", adapter.adInfo.optString("link"));
            i.putExtra("INTENT_NOTICE_DETAIL", true);
            activity.startActivity(i);
        }

        // Cancelling and returning true stops the WebView from showing its own prompt dialog.
        result.cancel();
        return true;
    }
}
