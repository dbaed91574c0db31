/*
 * Connects the card detail web page to its activity in two ways. In a JavaScript prompt, the
 * message picks an action (course, exam or ad) and the default value carries that action's JSON
 * arguments. Each action becomes a server request or opens a new screen. A full-screen custom view
 * replaces the web view in the same parent, in landscape, and is swapped back in portrait.
 * onShowCustomView stores the view on the activity and the callback here, and onHideCustomView
 * uses both to undo the swap.
 */
package com.landelia.fundqualification;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.umeng.analytics.MobclickAgent;
import com.landelia.fundqualification.model.UserSession;
import com.landelia.fundqualification.service.CodedJsonObjectRequest;
import com.landelia.fundqualification.util.RequestManager;

import org.json.JSONObject;

final class CardDetailChromeClient extends WebChromeClient {
	private CardDetailActivity activity;

	private CustomViewCallback customViewCallback;

	CardDetailChromeClient(CardDetailActivity cardDetailActivity) {
		super();

		this.customViewCallback = null;
		this.activity = cardDetailActivity;
	}

	/**
	 * Removes the full screen custom view and puts the web view back in portrait.
	 */
	@Override
	public final void onHideCustomView() {
		// With no custom view showing, a hide has no effect.
		if (this.activity.customView != null) {
			if (this.customViewCallback != null) {
				this.customViewCallback.onCustomViewHidden();
				this.customViewCallback = null;
			}
			this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			CardDetailActivity.exitFullScreen(this.activity);
			// The custom view took the web view's place in this parent, so removing it and
			// re-adding the web view restores the layout.
			ViewGroup viewGroup = (ViewGroup) this.activity.customView.getParent();
			viewGroup.removeView(this.activity.customView);
			viewGroup.addView(this.activity.webView);
			this.activity.customView = null;
		}
	}

	/**
	 * Handles course, exam and ad requests from the detail web page.
	 */
	@Override
	public final boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
		try {
			// Any failure here, such as a default value that is not JSON, is only printed, and the
			// prompt is still cancelled below.
			JSONObject json = new JSONObject(defaultValue);
			JSONObject parameter = new JSONObject();
			// Every request carries the session token, and each branch adds its own keys.
			parameter.put("token", UserSession.getInstance().getToken());

			if (message.equals("live")) { // Course
				String liveCode = json.optString("code");
				// The coming-soon code shows a notice and sends no request.
				if (liveCode.equals("comingsoon")) {
					this.activity.showMessageWithTitle(R.string.prompt, R.string.course_is_coming);
					result.cancel();
					return true;
				}

				parameter.put("material_id", this.activity.materialId);
				parameter.put("live_code", liveCode);
				CodedJsonObjectRequest courseIdRequest = new CodedJsonObjectRequest(204, parameter, this.activity, this.activity);
				this.activity.showLoading(courseIdRequest);
				RequestManager.getInstance().add(courseIdRequest);
			} else if (message.equals("exam")) { // Exam
				// optInt gives 0 when the code is missing or not numeric.
				int examId = json.optInt("code");

				this.activity.examName = json.optString("title");
				parameter.put("exam_id", examId);
				parameter.put("include_question", true);
				CodedJsonObjectRequest examRequest = new CodedJsonObjectRequest(106, parameter, this.activity, this.activity);
				this.activity.showLoading(examRequest);
				RequestManager.getInstance().add(examRequest);
			} else if (message.equals("ad")) { // Ad
				MobclickAgent.onEvent(this.activity, "ClickMaterialAd");

				this.activity.reportAdClick(this.activity.adInfo.optInt("id"));

				// Load advertisement web page.
				Intent adIntent = new Intent(this.activity, WebViewActivity.class);
				adIntent.putExtra("URL", this.activity.adInfo.optString("link"));
				adIntent.putExtra("INTENT_NOTICE_DETAIL", true);
				this.activity.startActivity(adIntent);
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		// Cancelling returns the prompt to the page with no value, and returning true stops the
		// web view from showing its own prompt dialog. Messages other than the three actions end
		// here as well.
		result.cancel();

		return true;
	}

	/**
	 * Shows the custom view (such as full screen video) in landscape in place of the web view.
	 */
	@Override
	public final void onShowCustomView(View view, CustomViewCallback callback) {
		// If a callback is still held, the earlier custom view is reported hidden and cleared, and
		// the new view is not shown this time.
		if (this.customViewCallback != null) {
			this.customViewCallback.onCustomViewHidden();
			this.customViewCallback = null;
		} else {
			this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			CardDetailActivity.enterFullScreen(this.activity);
			ViewGroup viewGroup = (ViewGroup) this.activity.webView.getParent();
			viewGroup.removeView(this.activity.webView);
			viewGroup.addView(view);
			this.activity.customView = view;
			this.customViewCallback = callback;
			this.activity.chromeClient = this;
		}
	}
}
