/*
 * Handles a successful practice request from either click listener. It dismisses the progress
 * shown before sending and passes the JSON response to the error library activity to display.
 */
package com.landelia.fundqualification.adapter;

import com.android.volley.Request;
import com.android.volley.Response;
import com.landelia.fundqualification.BaseActivity;
import com.landelia.fundqualification.ErrorLibraryActivity;

import org.json.JSONObject;

/**
 * 错题列表网络请求处理
 */
final class ErrorResponseListener implements Response.Listener {

    private ErrorExpandableAdapter adapter;

    ErrorResponseListener(ErrorExpandableAdapter expandableAdapter) {
        this.adapter = expandableAdapter;
    }

    @Override
    public final void onResponse(Request request, Object obj) {
        // The reply is cast to a JSONObject, and the host context is cast to both activity types.
        JSONObject response = (JSONObject) obj;
        ((BaseActivity) this.adapter.context).dismissProgress();
        ((ErrorLibraryActivity) this.adapter.context).showErrorLogs(response);
    }
}
