// Stand-in for JPush's BasicPushNotificationBuilder (not available here): holds the notification
// settings that the app fills in; nothing is ever shown with them.
package cn.jpush.android.api;

import android.content.Context;

public class BasicPushNotificationBuilder {
    public int statusBarDrawable;
    public int notificationFlags;
    public int notificationDefaults;

    public BasicPushNotificationBuilder(Context context) {
    }
}
