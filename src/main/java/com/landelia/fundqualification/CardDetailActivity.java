/*
 * Fetches a study material by the id in the intent and renders it in a web view built in code,
 * with a fullscreen mode for custom views. onCreate creates the web view and sends request 31. Its
 * response attaches a chrome client and a web view client that receives the material, then loads a
 * bundled HTML page, using a night variant when nightMode is set. handleResponse also handles
 * codes 106 and 204, which open an exercise, result or web page screen. Back first leaves a
 * showing custom view; otherwise it destroys the web view and closes.
 */
package com.landelia.fundqualification;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import com.android.volley.Request;
import com.landelia.fundqualification.model.UserSession;
import com.landelia.fundqualification.service.CodedJsonObjectRequest;
import com.landelia.fundqualification.util.RequestManager;
import com.landelia.fundqualification.view.ChallengeWebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardDetailActivity extends BaseActivity {

    /**
     * Created in onCreate rather than taken from the layout, and added to layout_bg, so
     * onBackPressed can detach and destroy it.
     */
    ChallengeWebView webView;
    WebChromeClient chromeClient;
    /**
     * onBackPressed treats a non-null value as a custom view being shown, and hides that view
     * instead of leaving.
     */
    View customView = null;

    int materialId;
    String examName;
    JSONObject adInfo;

    // Hides the title bar and switches the window to fullscreen
    static void enterFullScreen(CardDetailActivity activity) {
        activity.findViewById(R.id.title_bar).setVisibility(View.GONE);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    // Shows the title bar again and leaves fullscreen
    static void exitFullScreen(CardDetailActivity activity) {
        activity.findViewById(R.id.title_bar).setVisibility(View.VISIBLE);
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        // Clears the same bit set in enterFullScreen.
        attributes.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        activity.getWindow().setAttributes(attributes);
        // Also clears the no-limits layout flag, so the window returns to normal bounds whether or
        // not that flag was set.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    private void loadMaterial() {
        try {
            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("token", UserSession.getInstance().getToken());
                jsonObject.put("material_id", materialId);
                // Request code 31 is the material fetch; the activity acts as both listeners, and
                // the reply comes back through onResponse.
                CodedJsonObjectRequest request = new CodedJsonObjectRequest(31, jsonObject, this, this);
                // The loading indicator is given the request before the request is queued.
                showLoading(request);
                RequestManager.getInstance().add(request);


            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void handleResponse(Request request, JSONObject jsonObject) {
        super.handleResponse(request, jsonObject);

        Intent intent = new Intent();

        switch (request.getCode()) {
            default:
                break;
            case 31:
                JSONObject material = jsonObject.optJSONObject("material");
                new FontSizeTouchListener(webView, null);
                // Replaces the chrome client set in onCreate with a new instance before the page
                // loads.
                webView.setWebChromeClient(createChromeClient());
                webView.setWebViewClient(new CardDetailWebViewClient(this, material));
                // The night variant loads the same page with mode=1 in its query string.
                if (nightMode)
                    webView.loadUrl("file:///android_asset/html/material.html?mode=1");
                else
                    webView.loadUrl("file:///android_asset/html/material.html");

                break;
            case 106:

                JSONArray questions = jsonObject.optJSONArray("questions");
                // An empty question array opens the result screen with "[]" as its result JSON,
                // instead of the exercise screen.
                if (questions.length() != 0) {

                    intent.setClass(this, ExamExerciseActivity.class);
                    intent.putExtra("INTENT_EXAM_NAME", examName);
                    intent.putExtra("INTENT_EXAM_QUESTIONS", questions.toString());
                    startActivity(intent);

                } else {
                    intent.setClass(this, ExamResultActivity.class);
                    intent.putExtra("INTENT_EXAM_RESULT_JSON", questions.toString());
                    startActivity(intent);
                }

                break;
            // Code 204 opens the returned live_url in WebViewActivity and marks it as coming from
            // this screen.
            case 204:
                intent.setClass(this, WebViewActivity.class);
                intent.putExtra("URL", jsonObject.optString("live_url"));
                intent.putExtra("INTENT_FROM_CARD_DETAIL", true);
                startActivity(intent);
                break;


        }

    }

    public void onBackPressed() {
        if (customView == null) {
            try {
                // The web view is detached from its parent and its children are removed before
                // destroy() is called on it.
                FrameLayout bg = (FrameLayout) findViewById(R.id.layout_bg);
                bg.removeView(webView);
                webView.removeAllViews();
                webView.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onBackPressed();
        } else
            chromeClient.onHideCustomView();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_detail);
        initTitleBar();
        enableHomeUp();

        materialId = getIntent().getIntExtra("MATERIAL_ID", 0);
        try {
            adInfo = new JSONObject();
            // adInfo stays an empty object when the extra is missing, empty or not valid JSON.
            String adStr = getIntent().getStringExtra("INTENT_AD");
            if (!TextUtils.isEmpty(adStr))
                adInfo = new JSONObject(adStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        webView = new ChallengeWebView(this);
        TypedValue typedValue = new TypedValue();
        // Resolves the theme attribute to a colour resource, so the web view background follows
        // the current theme.
        getTheme().resolveAttribute(R.attr.bgColorWhite, typedValue, true);
        webView.setBackgroundColor(ContextCompat.getColor(this, typedValue.resourceId));
        ViewGroup bg = (ViewGroup) findViewById(R.id.layout_bg);
        bg.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(createChromeClient());
        loadMaterial();
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            if (webView != null)
                webView.onPause();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void onResponse(Request request, Object result) {
        handleResponse(request, (JSONObject) result);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check guards against onResume running before a web view exists.
        if (webView != null)
            webView.onResume();
    }

    private WebChromeClient createChromeClient() {
        return new CardDetailChromeClient(this);
    }

}
