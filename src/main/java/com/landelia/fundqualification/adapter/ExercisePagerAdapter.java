package com.landelia.fundqualification.adapter;

import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;

import com.landelia.fundqualification.ExerciseActivity;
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
 * Adapter for exercise list.
 */
public final class ExercisePagerAdapter extends BannerPagerAdapter
{
    /**
     * Keyed by question id as a string, each value is an object whose "answer" is shown.
     * setAnswers can replace the whole map.
     */
    private JSONObject answers;

    /**
     * Constructor
     *
     * @param activity Exercise activity
     * @param data Data
     * @param answers Answers.
     * @param currentPosition Current position.
     */
    public ExercisePagerAdapter(ExerciseActivity activity, List data, JSONObject answers, int currentPosition)
    {
        this.answers = answers;

        // Null data becomes an empty list.
        if (data != null)
        {
            this.data = data;
        }
        else
        {
            this.data = new ArrayList();
        }
        // Positions are reset after data is set, before getRealCount() sizes the view list below.
        this.resetPositions();

        this.views = new ArrayList();
        // There is one web view per real page. Pages reach their view by position modulo
        // getRealCount().
        for (int index = 0; index < this.getRealCount(); index++)
        {
            final ChallengeWebView webView = new ChallengeWebView(activity);
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            this.views.add(webView);

            // Set Background color for the web view.
            TypedValue typedValue = new TypedValue();
            activity.getTheme().resolveAttribute(R.attr.bgColorWhite, typedValue, true);
            webView.setBackgroundColor(ContextCompat.getColor(activity, typedValue.resourceId));

            // Touch Listener.
            new FontSizeTouchListener(webView, activity);
            webView.setWebChromeClient(activity.createWebChromeClient());
            // The index tells the listener which page finished loading.
            webView.setWebViewClient(new PageLoadListener(this, index));
            webView.loadUrl("file:///android_asset/html/exercise.html");
        }
    }

    /**
     * Show the parse of one page
     *
     * @param position Position.
     */
    public final void showParse2(int position)
    {
        // Out-of-range positions are ignored. Otherwise, e.g. with 3 views, position 4 uses view
        // 1.
        if (position >= 0 && position < data.size())
        {
            ((ChallengeWebView) this.views.get(position % getRealCount())).loadUrl("javascript:showParse(1)");
        }
    }

    /**
     * Load data to web view.
     *
     * @param webView Web view
     * @param position Position of view in pagers.
     */
    @Override
    public final void bindPage(ChallengeWebView webView, int position)
    {
        if (data != null && position >= 0 && position < data.size())
        {
            // Get question data.
            QuestionAnswer question = (QuestionAnswer) this.data.get(position);
            String questionId = String.valueOf(question.getQuestionId());

            // 若已作答，则绘制作答界面。若未作答，则绘制答题界面.
            if (this.answers.has(questionId))
            {
                // An answered question shows the stored answer. Otherwise the answer is cleared,
                // so a reused question object does not keep an old one.
                question.setUserAnswer(this.answers.optJSONObject(questionId).optString("answer"));
            }
            else
            {
                question.setUserAnswer((String) null);
            }

            // Show the page by online / offline mode.
            if (RequestManager.isNetworkAvailable() && !AppUtils.imagesCached(question.getJson().toString()))
            {
                // The page tag is passed only when offline or when this question's images are
                // already cached.
                webView.loadUrl("javascript:init(" + question.getJson() + ")");
            }
            else
            {
                webView.loadUrl("javascript:init(" + question.getJson() + ", '" + this.pageTag + "')");
            }

            webView.onQuestionLoaded();

            // Modify Font Size.
            int fontSize = AppUtils.getInstance().getIntSetting("CURRENT_FONT_SIZE", 1);
            // The saved font size, default 1, is applied after init.
            webView.loadUrl("javascript:fsize_change(" + fontSize + ")");
        }
    }

    /**
     * Set the answers.
     *
     * @param answers Answers.
     */
    public final void setAnswers(JSONObject answers)
    {
        this.answers = answers;
    }

    /**
     * Hide the parse of a question.
     *
     * @param position Position of the page.
     */
    public final void hideParse(int position)
    {
        // This uses the same bounds check and modulo mapping as showParse2.
        if (position >= 0 && position < data.size())
        {
            ((ChallengeWebView) this.views.get(position % getRealCount())).loadUrl("javascript:showParse(0)");
        }
    }
}
