// Stand-in for the patched Volley that the app was written against: a request whose body is JSON
// text (Content-Type application/json; charset=utf-8) and whose result goes to a listener.
package com.android.volley.toolbox;

import com.android.volley.Request;
import com.android.volley.Response;

import java.nio.charset.StandardCharsets;

public abstract class JsonRequest<T> extends Request<T> {

    private final String json;
    private final Response.Listener<T> listener;

    public JsonRequest(int method, String url, String json, Response.Listener<T> listener,
            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.json = json;
        this.listener = listener;
    }

    /** The request body as JSON text, or null when there is none. */
    public String getJson() {
        return json;
    }

    @Override
    public byte[] getBody() {
        return json == null ? null : json.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    protected void deliverResponse(T response) {
        if (listener != null) {
            listener.onResponse(this, response);
        }
    }
}
