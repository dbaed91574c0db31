package com.landelia.fundqualification;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

/**
 * Initializes the card detail page and opens its links outside the web view.
 */
final class CardDetailWebViewClient extends WebViewClient {
	private CardDetailActivity activity;
	/**
	 * Passed to the page's init function.
	 */
	private JSONObject detailJson;

	CardDetailWebViewClient(CardDetailActivity cardDetailActivity, JSONObject detail) {
		super();

		this.activity = cardDetailActivity;
		detailJson = detail;
	}

	/**
	 * detailJson is inlined as a JavaScript object literal, and bg_url is quoted so it arrives as
	 * a string argument.
	 */
	@Override
	public final void onPageFinished(WebView view, String url) {
        /*
        Init web page with json content.
         */
		activity.webView.loadUrl("javascript:init(" + this.detailJson + ", " + JSONObject.quote(activity.adInfo.optString("bg_url")) + ")");
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		// View the url in an external viewer.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Every URL load from the page opens in an external app instead of this web view.
		activity.startActivity(intent);
		// Handled here; the web view does not load it.
		return true;
	}
}
