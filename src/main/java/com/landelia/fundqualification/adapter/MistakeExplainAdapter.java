/*
 * Pages of answer explanations. Each page is a WebView that loads a bundled HTML template and is
 * then filled through a JavaScript init call. The constructor builds one web view per real page up
 * front. Each gets font-size touch handling, a chrome client for ad clicks and a page-load
 * listener that knows its index. bindPage later pushes the question JSON, the ad background URL
 * and the font size. Type 2 uses the table template. Type 1 sets mode 1 and any other type sets
 * mode 0.
 */
package com.landelia.fundqualification.adapter;

import android.support.v4.content.ContextCompat;
import android.util.TypedValue;

import com.landelia.fundqualification.FontSizeTouchListener;
import com.landelia.fundqualification.MistakeExplainActivity;
import com.landelia.fundqualification.R;
import com.landelia.fundqualification.model.QuestionAnswer;
import com.landelia.fundqualification.util.AppUtils;
import com.landelia.fundqualification.util.RequestManager;
import com.landelia.fundqualification.view.ChallengeWebView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class MistakeExplainAdapter extends BannerPagerAdapter {

    JSONObject adInfo;

    private int type;
    private int mode;


    public MistakeExplainAdapter(MistakeExplainActivity context, List data, int type) {
        super();
        this.type = type;
        // mode is passed only to the analytical template's init.
        this.mode = type == 1 ? 1 : 0;
        this.data = data;
        this.views = new ArrayList<>();
        this.adInfo = new JSONObject();
        // Positions are reset before the loop reads getRealCount for its bound.
        resetPositions();
        for (int i = 0; i < getRealCount(); i++) {
            ChallengeWebView webView = new ChallengeWebView(context);
            views.add(webView);
            TypedValue typedValue = new TypedValue();
            context.getTheme().resolveAttribute(R.attr.bgColorWhite, typedValue, true);
            webView.setBackgroundColor(ContextCompat.getColor(context, typedValue.resourceId));
            new FontSizeTouchListener(webView, context);
            webView.setWebChromeClient(new MistakeExplainChromeClient(this, context));
            webView.setWebViewClient(new PageLoadListener(this, i));
            if (type == 2) {
                webView.loadUrl("file:///android_asset/html/table.html");
            } else {
                webView.loadUrl("file:///android_asset/html/analytical.html");
            }
        }
    }

    @Override
    public final void bindPage(ChallengeWebView webView, int position) {
        // If data is null or the position is out of range, nothing is loaded, not even the font
        // size.
        if (data != null && position >= 0 && position < data.size()) {
            try {
                JSONObject jsonObject = ((QuestionAnswer) data.get(position)).getJson();
                String tempObject = jsonObject.toString();
                // quote wraps the URL as a JavaScript string literal, escaping any quotes inside
                // it.
                String bgUrl = JSONObject.quote(adInfo.optString("bg_url"));
                if (type == 2) {
                    // When the network is up and the images are not cached, init gets no page tag.
                    // Otherwise pageTag is added as the last argument.
                    if (RequestManager.isNetworkAvailable() && !AppUtils.imagesCached(tempObject)) {
                        webView.loadUrl("javascript:init(" + jsonObject + ", " + bgUrl + ")");
                    } else {
                        webView.loadUrl("javascript:init(" + jsonObject + ", " + bgUrl + ", '" + pageTag + "')");
                    }
                } else {
                    if (RequestManager.isNetworkAvailable() && !AppUtils.imagesCached(tempObject)) {
                        webView.loadUrl("javascript:init(" + jsonObject + ", " + mode + ", " + bgUrl + ")");
                    } else {
                        webView.loadUrl("javascript:init(" + jsonObject + ", " + mode + ", " + bgUrl + ", '" + pageTag + "')");
                    }
                }
            } catch (Exception e) {
                // A failure while building the call is only printed, and the page still gets
                // onQuestionLoaded and the font size.
                e.printStackTrace();
            }
            webView.onQuestionLoaded();
            // The saved font size defaults to 1 when the setting is absent.
            webView.loadUrl("javascript:fsize_change(" + AppUtils.getInstance()
                    .getIntSetting("CURRENT_FONT_SIZE", 1) + ")");
        }
    }

    /**
     * The new ad info is read by the chrome client at click time and by later bindPage calls.
     */
    public final void setAdInfo(JSONObject adInfo) {
        this.adInfo = adInfo;
    }
}
