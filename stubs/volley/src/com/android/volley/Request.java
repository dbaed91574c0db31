// Stand-in for the patched Volley that the app was written against: the base of every request
// (method, URL, app request code, cache and retry settings, delivery to the listeners).
package com.android.volley;

public abstract class Request<T> {

    public interface Method {
        int GET = 0;
        int POST = 1;
    }

    public enum Priority { LOW, NORMAL }

    private final int method;
    private final String url;
    private final Response.ErrorListener errorListener;
    /** The app's request code (an ApiEndpoints key); -1 for requests that have none. */
    protected int code = -1;
    private volatile boolean backgroundRequest;
    private volatile boolean shouldCache = true;
    private volatile boolean shouldUseCache;
    private volatile boolean canceled;
    private DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(
            DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1f);

    public Request(int method, String url, Response.ErrorListener errorListener) {
        this.method = method;
        this.url = url;
        this.errorListener = errorListener;
    }

    public int getCode() {
        return code;
    }

    public boolean isBackgroundRequest() {
        return backgroundRequest;
    }

    public void setBackgroundRequest(boolean backgroundRequest) {
        this.backgroundRequest = backgroundRequest;
    }

    /** Retries a failed or timed-out attempt up to count times, with the default timeout. */
    public void setRetryCount(int count) {
        setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, count, 1f));
    }

    public void setRetryPolicy(DefaultRetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
    }

    public DefaultRetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    /** Whether a successful reply is stored in the cache (off unless the caller turns it on). */
    public void setShouldCache(boolean shouldCache) {
        this.shouldCache = shouldCache;
    }

    /** Whether a cache entry is delivered even when it has expired (then refreshed from the network). */
    public void setShouldUseCache(boolean shouldUseCache) {
        this.shouldUseCache = shouldUseCache;
    }

    boolean shouldCache() {
        return shouldCache;
    }

    boolean shouldUseCache() {
        return shouldUseCache;
    }

    /** No listener is called for a cancelled request. */
    public void cancel() {
        canceled = true;
    }

    boolean isCanceled() {
        return canceled;
    }

    public String getCacheKey() {
        return url;
    }

    public Priority getPriority() {
        return Priority.NORMAL;
    }

    public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    /** The request body, or null for none. */
    public byte[] getBody() {
        return null;
    }

    public String getBodyContentType() {
        return null;
    }

    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    protected abstract void deliverResponse(T response);

    void deliverError(VolleyError error) {
        if (errorListener != null) {
            errorListener.onErrorResponse(this, error);
        }
    }
}
