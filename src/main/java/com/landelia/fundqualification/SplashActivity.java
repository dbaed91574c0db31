/*
 * Startup screen that prepares app-wide services and then hands over after 1.5 seconds. AppUtils
 * gets the application context first, then analytics sessions and push notifications are
 * configured. Server clock sync starts if it has not already synced, and SplashNavigator runs from
 * a delayed Handler post. Back presses are swallowed, and push pause and resume follow the
 * activity's own lifecycle.
 */
package com.landelia.fundqualification;

import android.app.Notification;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.umeng.analytics.MobclickAgent;

import com.landelia.fundqualification.util.AppUtils;
import com.landelia.fundqualification.util.ServerClock;

public class SplashActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set first, before the other AppUtils calls below.
        AppUtils.getInstance().setContext(getApplicationContext());
        AppUtils.getInstance().setUpdating(false);

        setContentView(R.layout.activity_splash);

        MobclickAgent.updateOnlineConfig(this);

        //重设一次间隔
        MobclickAgent.setSessionContinueMillis(300 * 1000l);

        //JPush
        JPushInterface.setDebugMode(AppUtils.getInstance().isDebuggable());
        JPushInterface.init(this);

        //设置消除默认的通知条的通知提醒，
        BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(this);
        builder.statusBarDrawable = R.drawable.jpush_notification_icon;
        builder.notificationFlags = Notification.FLAG_AUTO_CANCEL; //设置为点击后自动消失
        builder.notificationDefaults = Notification.DEFAULT_ALL;  //设置为铃声、震动、呼吸灯闪烁都要
        // Every push notification then uses this icon, clears when tapped and uses all default
        // sound, vibration and light.
        JPushInterface.setDefaultPushNotificationBuilder(builder);

        if(!ServerClock.getInstance().isSynced()){
            ServerClock.getInstance().startSync();
        }

        (new Handler()).postDelayed(new SplashNavigator(this), 1500);
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Consumes Back so the splash cannot be left before navigation runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
    }

}
