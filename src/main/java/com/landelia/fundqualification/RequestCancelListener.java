package com.landelia.fundqualification;

import android.content.DialogInterface;

import com.android.volley.Request;

/**
 * Listener for request cancellation.
 */
final class RequestCancelListener implements DialogInterface.OnCancelListener {

    /**
     * Cancelling the progress dialog, by Back or an outside touch, cancels this request, so Volley
     * does not deliver its response.
     */
    private Request request;


    /**
     * Constructor.
     * @param activity activity
     * @param request request to be cancelled.
     */
    RequestCancelListener(BaseActivity activity, Request request) {
        this.request = request;
    }


    @Override
    public final void onCancel(DialogInterface dialog) {

        // Cancel request
        if (request != null) {
            request.cancel();
        }
    }
}
