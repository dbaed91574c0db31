// Stand-in for the patched Volley that the app was written against: a parsed reply or an error,
// and the two-argument listeners that receive them with their request.
package com.android.volley;

public class Response<T> {

    public interface Listener<T> {
        void onResponse(Request request, T response);
    }

    public interface ErrorListener {
        void onErrorResponse(Request request, VolleyError error);
    }

    final T result;
    final Cache.Entry cacheEntry;
    final VolleyError error;

    private Response(T result, Cache.Entry cacheEntry, VolleyError error) {
        this.result = result;
        this.cacheEntry = cacheEntry;
        this.error = error;
    }

    public static <T> Response<T> success(T result, Cache.Entry cacheEntry) {
        return new Response<T>(result, cacheEntry, null);
    }

    public static <T> Response<T> error(VolleyError error) {
        return new Response<T>(null, null, error);
    }

    boolean isSuccess() {
        return error == null;
    }
}
