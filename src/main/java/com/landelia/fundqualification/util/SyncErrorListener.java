/*
 * Error callback for the pending-submit upload: on failure it shows a long toast with the
 * sync_failed message.
 */
package com.landelia.fundqualification.util;

import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.landelia.fundqualification.R;

final class SyncErrorListener implements Response.ErrorListener {
    /**
     * Kept so the context is read from AppUtils when the error arrives, not when the listener is
     * built.
     */
    private AppUtils utils;

    SyncErrorListener(AppUtils appUtils) {
        utils = appUtils;
    }

    @Override
    public final void onErrorResponse(Request request, VolleyError err) {
        Toast.makeText(utils.getContext(), R.string.sync_failed, Toast.LENGTH_LONG).show();
    }

}
