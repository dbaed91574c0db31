/*
 * WebViewClient for the course-detail WebView whose two overrides only forward to WebViewClient,
 * so page loading and errors get the default handling.
 */
package com.landelia.fundqualification.lesson;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

@SuppressWarnings("deprecation")
final class CourseDetailWebViewClient extends WebViewClient {

    /* package */ CourseDetailWebViewClient(CourseDetailFragment fragment) {
    }

    @Override
    public final void onPageCommitVisible(WebView view, String url) {
        super.onPageCommitVisible(view, url);
    }

    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
    }
}
