// Stand-in for the patched Volley that the app was written against: the request timed out (code 0).
package com.android.volley;

public class TimeoutError extends VolleyError {

    public TimeoutError(Throwable cause) {
        super(0, "timeout", cause);
    }
}
