/*
 * Shows a page from the URL extra in a WebView with JavaScript on, or a failure view with a reload
 * button when there is no network. Intent flags choose the title in onResume and decide whether
 * the WebView is destroyed when leaving with back. loadPage runs from onCreate and again from the
 * reload button.
 */
package com.landelia.fundqualification;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.landelia.fundqualification.util.RequestManager;

public class WebViewActivity extends ContentRouterActivity {

    private boolean cardDetail;
    /**
     * Together with cardDetail, makes onBackPressed destroy the WebView.
     */
    boolean noticeDetail;

    private String url;
    private WebView webView;

    ProgressBar progressBar;
    private boolean surveyMode;
    private boolean togetherFrom;

    private void loadPage() {
        // Network availability is checked before every load. When offline the WebView is hidden
        // and the failure view shown instead.
        if (RequestManager.isNetworkAvailable()) {
            findViewById(R.id.view_fail).setVisibility(View.GONE);
            findViewById(R.id.webview).setVisibility(View.VISIBLE);
            this.webView.loadUrl(this.url);
            return;
        }
        findViewById(R.id.view_fail).setVisibility(View.VISIBLE);
        findViewById(R.id.webview).setVisibility(View.GONE);
        showNoNetworkToast();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Only the notice and card detail pages destroy the WebView, and they do so after the base
        // back handling.
        if (this.cardDetail || this.noticeDetail) {
            try {
                this.webView.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_reload:
                loadPage();
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        this.url = getIntent().getStringExtra("URL");
        this.noticeDetail = getIntent().getBooleanExtra("INTENT_NOTICE_DETAIL", false);
        this.surveyMode = getIntent().getBooleanExtra("IS_TO_SURVEY", false);
        this.cardDetail = getIntent().getBooleanExtra("INTENT_FROM_CARD_DETAIL", false);
        this.togetherFrom = getIntent().getBooleanExtra("INTENT_FROM_TOGETHER", false);
        initTitleBar();
        enableHomeUp();
        this.webView = (WebView) findViewById(R.id.webview);
        // The value 2 is View.LAYER_TYPE_HARDWARE, which renders the WebView on a hardware layer.
        this.webView.setLayerType(2, null);
        this.progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        this.webView.getSettings().setJavaScriptEnabled(true);
        // The chrome client receives the activity, which holds progressBar for page load progress.
        this.webView.setWebChromeClient(new WebViewChromeClient(this));
        loadPage();
    }

    @Override
    public void onResume() {
        // The title is chosen in priority order: survey, then together, then notice, then card,
        // then the policy title. For example, a page flagged both together and notice gets the
        // activity details title.
        if (this.surveyMode) {
            setTitleRes(R.string.survey);
        } else if (this.togetherFrom) {
            setTitleRes(R.string.activity_details);
        } else if (this.noticeDetail) {
            setTitleRes(R.string.notice_detail);
        } else if (this.cardDetail) {
            setTitleText(getString(R.string.live_course));
        } else {
            setTitleRes(R.string.title_activity_policy);
        }
        super.onResume();
    }
}
