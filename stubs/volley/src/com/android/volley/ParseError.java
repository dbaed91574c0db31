// Stand-in for the patched Volley that the app was written against: a reply that could not be
// turned into the request's result (code = HTTP status, or -1 when there is no reply).
package com.android.volley;

public class ParseError extends VolleyError {

    public ParseError(NetworkResponse response) {
        super(response.statusCode, "unreadable reply", null);
    }

    public ParseError(Throwable cause) {
        super(-1, String.valueOf(cause), cause);
    }
}
