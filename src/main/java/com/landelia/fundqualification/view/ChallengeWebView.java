package com.landelia.fundqualification.view;

import android.content.Context;
import android.webkit.WebView;

/**
 * Web view that shows one question page (challenge, practice, paper and explanation pages).
 * The views are reused across questions.
 */
public class ChallengeWebView extends WebView {

    public ChallengeWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }

    /**
     * Called right after a new question was handed to the page: a reused view starts at the top.
     */
    public void onQuestionLoaded() {
        scrollTo(0, 0);
    }
}
