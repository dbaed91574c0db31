/*
 * Handles the web view activity's page prompts and its loading progress bar.
 */
package com.landelia.fundqualification;

import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class WebViewChromeClient extends WebChromeClient {
	private WebViewActivity activity;

	WebViewChromeClient(WebViewActivity webViewActivity) {
		super();

		this.activity = webViewActivity;
	}

	@Override
	public final boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
		// Prompts become navigation only in notice-detail mode, where the message and default
		// value go to navigate and the prompt is cancelled.
		if (activity.noticeDetail) {
			activity.navigate(message, defaultValue);
			result.cancel();
		}
		return true;
	}

	@Override
	public final void onProgressChanged(WebView view, int newProgress) {
		// The bar shows while progress is under 100 and hides at exactly 100, after that progress
		// is set.
		if (newProgress < 100 && this.activity.progressBar.getVisibility() == View.GONE)
			this.activity.progressBar.setVisibility(View.VISIBLE);
		this.activity.progressBar.setProgress(newProgress);
		if (newProgress == 100)
			this.activity.progressBar.setVisibility(View.GONE);
	}
}
