// Stand-in for the Umeng analytics SDK (not available here): records nothing.
package com.umeng.analytics;

import android.content.Context;

public final class MobclickAgent {
    private MobclickAgent() {
    }

    /**
     * Empty here, unlike Umeng's SDK, which records the event.
     */
    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, String label) {
    }

    public static void onPause(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void updateOnlineConfig(Context context) {
    }

    public static void setSessionContinueMillis(long millis) {
    }
}
