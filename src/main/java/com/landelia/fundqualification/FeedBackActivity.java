/*
 * Collects up to 300 characters of text and posts them either as general feedback (request code
 * 18) or as an objection to one question (code 32). The INTENT_IS_FEEDBACK extra picks the mode in
 * onCreate, and that choice sets the title, the hint and which request onClick builds. Both codes
 * get the same reply: a toast, then FeedBackFinishRunnable one second later.
 */
package com.landelia.fundqualification;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Request;
import com.umeng.analytics.MobclickAgent;
import com.landelia.fundqualification.model.UserSession;
import com.landelia.fundqualification.service.CodedJsonObjectRequest;
import com.landelia.fundqualification.util.AppUtils;
import com.landelia.fundqualification.util.RequestManager;

import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity {
    EditText feedbackInput;
    /**
     * Defaults to false when the extra is missing, which selects the question-correction mode.
     */
    private boolean isFeedback;    // 反馈or改错
    /**
     * Read only in correction mode; stays 0 when the INTENT_QUESTION_ID extra is absent.
     */
    private long questionId;

    @Override
    public final void handleResponse(Request request, JSONObject response) {
        // Base handling runs first here, before the toast.
        super.handleResponse(request, response);
        switch (request.getCode()) {
            case 18:
            case 32:
                showToast(R.string.feedback_receive);
                // The runnable is posted on the current thread's looper with a 1000 ms delay, so
                // the toast is visible before it runs.
                new Handler().postDelayed(new FeedBackFinishRunnable(this), 1000);
                break;
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_submit:
                String content = feedbackInput.getText().toString().trim();
                JSONObject o = new JSONObject();
                try {
                    CodedJsonObjectRequest request;
                    if (isFeedback) {       // 意见反馈
                        o.put("token", UserSession.getInstance().getToken());
                        o.put("feedback", content);
                        // Only general feedback carries the device model, the OS release and the
                        // app version name.
                        o.put("device_type", Build.MODEL);
                        o.put("os", "Android " + Build.VERSION.RELEASE);
                        o.put("app_ver", AppUtils.getInstance().getVersionName());
                        request = new CodedJsonObjectRequest(
                                Request.Method.POST, 18, o, this, this);
                        MobclickAgent.onEvent(FeedBackActivity.this, "SubmitUserSuggestion");
                    } else {                // 提交试题异议
                        o.put("token", UserSession.getInstance().getToken());
                        // The question id is sent as a long, alongside the same token and text
                        // fields.
                        o.put("question_id", questionId);
                        o.put("feedback", content);
                        request = new CodedJsonObjectRequest(
                                Request.Method.POST, 32, o, this, this);
                        MobclickAgent.onEvent(FeedBackActivity.this, "SubmitCorrectMistake");
                    }
                    // The loading indicator is bound to the request before it is queued.
                    showLoading(request);
                    RequestManager.getInstance().add(request);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        initTitleBar();
        enableHomeUp();

        feedbackInput = (EditText) findViewById(R.id.feedback);
        isFeedback = getIntent().getBooleanExtra("INTENT_IS_FEEDBACK", false);
        // Caps input at 300 characters, whether typed or pasted.
        InputFilter[] filters = {new InputFilter.LengthFilter(300)};
        feedbackInput.setFilters(filters);

        // 意见反馈或试题改错
        if (isFeedback) {
            setTitleRes(R.string.title_activity_feed_back);
            findViewById(R.id.text_content_tips).setVisibility(View.VISIBLE);
            feedbackInput.setHint(R.string.feedback_limit);
        } else {
            setTitleRes(R.string.correct_mistake);
            feedbackInput.setHint(R.string.correct_mistake_content);
            questionId = getIntent().getLongExtra("INTENT_QUESTION_ID", 0);
        }

        // The watcher receives this activity so that it can act on the screen as the text changes.
        feedbackInput.addTextChangedListener(new FeedBackTextWatcher(this));
    }

    @Override
    public void onResponse(Request request, Object response) {
        handleResponse(request, (JSONObject) response);
    }
}
