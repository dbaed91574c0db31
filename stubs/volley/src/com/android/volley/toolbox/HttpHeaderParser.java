// Stand-in for the patched Volley that the app was written against: makes the cache entry of a
// reply. It lives for the reply's Cache-Control max-age (none: it is expired at once) and is not
// made for no-store.
package com.android.volley.toolbox;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;

public class HttpHeaderParser {

    public static Cache.Entry parseCacheHeaders(NetworkResponse response) {
        long maxAgeSeconds = 0;
        String cacheControl = response.headers.get("Cache-Control");
        if (cacheControl != null) {
            for (String token : cacheControl.split(",")) {
                token = token.trim();
                if (token.equals("no-store")) {
                    return null;
                }
                if (token.startsWith("max-age=")) {
                    try {
                        maxAgeSeconds = Long.parseLong(token.substring(8));
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
        }
        Cache.Entry entry = new Cache.Entry();
        entry.data = response.data;
        entry.responseHeaders = response.headers;
        entry.ttl = System.currentTimeMillis() + maxAgeSeconds * 1000;
        entry.softTtl = entry.ttl;
        return entry;
    }
}
