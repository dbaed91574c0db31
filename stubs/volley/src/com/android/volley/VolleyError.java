// Stand-in for the patched Volley that the app was written against: a failed request. getCode() is
// the server's error_code (reply {"error_code":N,"message":"..."}), 0 for transport failures and
// time-outs; getMessage() is the server's message.
package com.android.volley;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class VolleyError extends Exception {

    private final int code;

    public VolleyError(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    /** An error reply: code and message from its JSON body, else the HTTP status and the body text. */
    public VolleyError(NetworkResponse response) {
        this(response, errorJson(response));
    }

    private VolleyError(NetworkResponse response, JSONObject json) {
        super(json != null ? json.optString("message") : new String(response.data, StandardCharsets.UTF_8));
        this.code = json != null ? json.optInt("error_code") : response.statusCode;
    }

    private static JSONObject errorJson(NetworkResponse response) {
        try {
            JSONObject json = new JSONObject(new String(response.data, StandardCharsets.UTF_8));
            return json.has("error_code") ? json : null;
        } catch (Exception e) {
            return null;
        }
    }

    public int getCode() {
        return code;
    }
}
