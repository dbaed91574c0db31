/*
 * A Volley JSON object request whose URL is looked up from an endpoint code in ApiEndpointsHolder.
 * The body is first passed through ApiEndpoints.addClientParams.
 */
package com.landelia.fundqualification.service;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

public final class CodedJsonObjectRequest extends JsonObjectRequest {
    /**
     * Appends the JSON body to Volley's default key, so requests to one URL with different bodies
     * are cached separately.
     */
    @Override
    public final String getCacheKey() {
        return super.getCacheKey() + String.valueOf(super.getJson());
    }

    public CodedJsonObjectRequest(int method, int code, JSONObject jsonRequest, Response.Listener responseListener, Response.ErrorListener errorListener) {
        super(method, ApiEndpointsHolder.instance.getEndpoint(code), ApiEndpoints.addClientParams(jsonRequest), responseListener, errorListener);
        this.code = code;
    }

    public CodedJsonObjectRequest(int code, JSONObject jsonRequest, Response.Listener responseListener, Response.ErrorListener errorListener) {
        super(ApiEndpointsHolder.instance.getEndpoint(code), ApiEndpoints.addClientParams(jsonRequest), responseListener, errorListener);
        this.code = code;
    }
}
