// Stand-in for the patched Volley that the app was written against: the response cache and its
// entries (body, headers, hard and soft expiry in epoch milliseconds).
package com.android.volley;

import java.util.Collections;
import java.util.Map;

public interface Cache {

    Entry get(String key);

    void put(String key, Entry entry);

    void clear();

    class Entry {
        public byte[] data;
        public long ttl;
        public long softTtl;
        public Map<String, String> responseHeaders = Collections.emptyMap();

        boolean isExpired() {
            return ttl < System.currentTimeMillis();
        }

        boolean refreshNeeded() {
            return softTtl < System.currentTimeMillis();
        }
    }
}
