/*
 * Provides one web page per paper question for a banner-style pager. The constructor builds
 * getRealCount web views up front. Each one is themed, given a font-size touch listener and the
 * activity's chrome client, and loads a local HTML template with a PageLoadListener that holds its
 * index. bindPage then fills a page by calling the template's JavaScript with the question JSON
 * and the stored font size.
 */
package com.landelia.fundqualification.adapter;

import android.support.v4.content.ContextCompat;
import android.util.TypedValue;

import com.landelia.fundqualification.ExamExerciseActivity;
import com.landelia.fundqualification.FontSizeTouchListener;
import com.landelia.fundqualification.R;
import com.landelia.fundqualification.model.QuestionAnswer;
import com.landelia.fundqualification.util.AppUtils;
import com.landelia.fundqualification.util.RequestManager;
import com.landelia.fundqualification.view.ChallengeWebView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 模考试卷分页适配器
 */
public final class ExamPaperPagerAdapter extends BannerPagerAdapter {

    public ExamPaperPagerAdapter(ExamExerciseActivity activity, List list) {
        this.data = list;
        resetPositions();
        this.views = new ArrayList();
        int index = 0;
        while (index < getRealCount()) {
            ChallengeWebView htmlView = new ChallengeWebView(activity);
            this.views.add(htmlView);
            TypedValue typedValue = new TypedValue();
            // The background colour is resolved from the current theme, so pages follow day and
            // night styles.
            activity.getTheme().resolveAttribute(R.attr.bgColorWhite, typedValue, true);
            htmlView.setBackgroundColor(ContextCompat.getColor(activity, typedValue.resourceId));
            new FontSizeTouchListener(htmlView, activity);
            htmlView.setWebChromeClient(activity.createChromeClient());
            htmlView.setWebViewClient(new PageLoadListener(this, index));
            htmlView.loadUrl("file:///android_asset/html/papers.html");
            index++;
        }
    }

    @Override
    public final void bindPage(ChallengeWebView page, int position) {
        // Out-of-range positions or missing data leave the page untouched.
        if (this.data != null && position >= 0 && position < this.data.size()) {
            try {
                JSONObject jsonObject = ((QuestionAnswer) this.data.get(position)).getJson();
                // Online with uncached images, init gets only the question JSON; otherwise the
                // page tag is passed as a second argument.
                if (RequestManager.isNetworkAvailable() && !AppUtils.imagesCached(jsonObject.toString())) {
                    page.loadUrl("javascript:init(" + jsonObject + ")");
                } else {
                    page.loadUrl("javascript:init(" + jsonObject + ", '" + this.pageTag + "')");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // These calls run even if building the init call failed, so the page is marked loaded
            // and the font size is applied either way; the font size defaults to 1 when unset.
            page.onQuestionLoaded();
            page.loadUrl("javascript:fsize_change(" + AppUtils.getInstance().getIntSetting("CURRENT_FONT_SIZE", 1) + ")");
        }
    }
}
