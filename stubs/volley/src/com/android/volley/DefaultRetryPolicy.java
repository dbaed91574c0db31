// Stand-in for the patched Volley that the app was written against: the timeout of each attempt
// and how many failed attempts are retried, the timeout growing by the backoff factor each time.
package com.android.volley;

public class DefaultRetryPolicy {

    static final int DEFAULT_TIMEOUT_MS = 10000;
    static final int DEFAULT_MAX_RETRIES = 1;

    private final int maxRetries;
    private final float backoffMultiplier;
    private int currentTimeoutMs;
    private int retryCount;

    public DefaultRetryPolicy(int initialTimeoutMs, int maxRetries, float backoffMultiplier) {
        this.currentTimeoutMs = initialTimeoutMs;
        this.maxRetries = maxRetries;
        this.backoffMultiplier = backoffMultiplier;
    }

    public synchronized int getCurrentTimeout() {
        return currentTimeoutMs;
    }

    /** Readies the next attempt, or throws the error when no retry is left. */
    public synchronized void retry(VolleyError error) throws VolleyError {
        if (retryCount >= maxRetries) {
            throw error;
        }
        retryCount++;
        currentTimeoutMs += (int) (currentTimeoutMs * backoffMultiplier);
    }
}
