/*
 * Takes the answer the challenge page sends through a JavaScript prompt, hands it to the activity
 * and stops the round.
 */
package com.landelia.fundqualification;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.json.JSONObject;

final class ChallengeChromeClient extends WebChromeClient {
	private ChallengeActivity activity;

	ChallengeChromeClient(ChallengeActivity challengeActivity) {
		super();
		this.activity = challengeActivity;
	}

	/**
	 * Records user answer.
	 */
	@Override
	public final boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // These defaults reach onAnswered when the prompt value is not JSON; missing keys also
        // give an empty answer and 0.
        String answer = "";
        int isCorrect = 0;
        try {
            JSONObject json = new JSONObject(defaultValue);
            answer = json.optString("answer");
            isCorrect = json.optInt("is_correct");
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        this.activity.onAnswered(answer, isCorrect);
		// ChallengeTimerTask stops counting while this is set.
		this.activity.roundStopped = true;
		result.cancel();
		return true;
	}
}
