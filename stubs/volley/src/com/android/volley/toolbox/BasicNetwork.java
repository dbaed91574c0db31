// Stand-in for the patched Volley that the app was written against: performs a request through the
// HTTP stack, retrying time-outs and transport failures as the request's retry policy allows.
// A 2xx reply is returned; any other reply becomes a VolleyError with the server's code.
package com.android.volley.toolbox;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.io.IOException;
import java.net.SocketTimeoutException;

public class BasicNetwork {

    private final HurlStack stack;

    /** The int (the app passes its version code) has no use that the app's code shows; it is not used. */
    public BasicNetwork(HurlStack stack, int unused) {
        this.stack = stack;
    }

    public NetworkResponse performRequest(Request<?> request) throws VolleyError {
        DefaultRetryPolicy policy = request.getRetryPolicy();
        while (true) {
            NetworkResponse response;
            try {
                response = stack.performRequest(request, policy.getCurrentTimeout());
            } catch (SocketTimeoutException e) {
                policy.retry(new TimeoutError(e));
                continue;
            } catch (IOException e) {
                policy.retry(new VolleyError(0, String.valueOf(e), e));
                continue;
            }
            if (response.statusCode < 200 || response.statusCode > 299) {
                throw new VolleyError(response);
            }
            return response;
        }
    }
}
