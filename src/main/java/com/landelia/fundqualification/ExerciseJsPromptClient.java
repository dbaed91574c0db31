/*
 * Treats the page's JavaScript prompt as a message channel: JSON in the default value supplies
 * answer and is_correct for the activity's recordAnswer. Returning true after cancelling means no
 * prompt dialog ever appears. Parsing or recording errors are logged and the prompt still closes.
 */
package com.landelia.fundqualification;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.json.JSONObject;

final class ExerciseJsPromptClient extends WebChromeClient {

    private ExerciseActivity activity;

    ExerciseJsPromptClient(ExerciseActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        try {
            JSONObject json = new JSONObject(defaultValue);
            String myAnswer = json.optString("answer");
            int correct = json.optInt("is_correct");
            activity.recordAnswer(myAnswer, correct);
        } catch (Exception e) {
            e.printStackTrace();
        }

        result.cancel();
        return true;
    }
}
