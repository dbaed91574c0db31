/*
 * Base class for the lesson fragments that routes Volley traffic through the hosting BaseActivity.
 * A subclass calls sendRequest, or builds its own CodedJsonObjectRequest with itself as both
 * listeners. Results come back through onResponse, which casts the response to JSONObject and
 * calls handleResponse, or through onErrorResponse. Both default handlers forward to the activity,
 * so subclasses that override them call super first and then switch on request.getCode().
 */
package com.landelia.fundqualification.lesson;

import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.landelia.fundqualification.BaseActivity;
import com.landelia.fundqualification.service.CodedJsonObjectRequest;
import com.landelia.fundqualification.util.RequestManager;

import org.json.JSONObject;

public abstract class BaseFragment extends Fragment implements Response.ErrorListener, Response.Listener {

    /**
     * Shows the string resource as a short Toast on the host activity.
     */
    protected final void setTitleRes(final int resId) {
        Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Needs the fragment attached to a BaseActivity, since this cast has no guard, unlike the
     * response handlers.
     */
    public final void showLoading(Request request) {
        BaseActivity activity = ((BaseActivity) getActivity());
        activity.showLoading(request);
    }

    public void handleResponse(Request request, JSONObject response) {
        // Exceptions, such as a null activity after the fragment has been detached, are printed
        // rather than thrown, so a late response does not crash.
        try {
            ((BaseActivity) getActivity()).handleResponse(request, response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void sendRequest(JSONObject object, int resource) {

        try {
            
            final CodedJsonObjectRequest jsObjRequest = new CodedJsonObjectRequest
                    (resource, object, this, this);

            // The request is queued and then passed to the activity's loading indicator; an
            // exception from either step is only printed.
            RequestManager.getInstance().add(jsObjRequest);
            showLoading(jsObjRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorResponse(Request request, VolleyError error) {
        try {
            ((BaseActivity) getActivity()).onErrorResponse(request, error);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The untyped response is cast to JSONObject, so any other type throws ClassCastException
     * here.
     */
    @Override
    public void onResponse(Request request, Object response) {
        handleResponse(request, (JSONObject) response);
    }

}
