package com.landelia.fundqualification;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Initializes web view after question is loaded.
 */
final class ChallengeWebViewClient extends WebViewClient {
	/**
	 * Current activity.
	 */
	private ChallengeActivity activity;

	/**
	 * Records current activity.
	 * @param theActivity Current activity.
	 */
	ChallengeWebViewClient(ChallengeActivity theActivity) {
		super();
		this.activity = theActivity;
	}

	/**
	 * Initializes web view after question is loaded.
	 */
	@Override
	public final void onPageFinished(WebView view, String url) {
		// Font and night mode are applied only once questions exist; a page load with
		// questionCount 0 is left as is.
		if (this.activity.questionCount > 0)
			this.activity.applyFontAndNightMode();
	}
}
