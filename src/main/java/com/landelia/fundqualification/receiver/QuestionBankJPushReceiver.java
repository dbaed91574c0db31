/*
 * Receives push-service broadcasts and logs each action. For an opened notification it starts
 * NoticeActivity on top of its declared parent stack, but only while the user session holds a
 * non-empty token.
 */
package com.landelia.fundqualification.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.landelia.fundqualification.NoticeActivity;
import com.landelia.fundqualification.model.UserSession;

public class QuestionBankJPushReceiver extends BroadcastReceiver
{
	/**
	 * Fetched lazily on the first broadcast and kept for later ones on this receiver instance;
	 * nothing else here uses it.
	 */
	private NotificationManager notificationManager;

	@Override
	public void onReceive( Context context, Intent intent )
	{
		if ( notificationManager == null ) {
			notificationManager = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE );
		}
		intent.getExtras();
		Log.d( "MyReceiver", "onReceive - " + intent.getAction() );
		
		if ( JPushInterface.ACTION_REGISTRATION_ID.equals( intent.getAction() ) ) {
			Log.d( "MyReceiver", "JPush用户注册成功" );
		} else if ( JPushInterface.ACTION_MESSAGE_RECEIVED.equals( intent.getAction() ) ) {
			Log.d( "MyReceiver", "接受到推送下来的自定义消息" );
		} else if ( JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals( intent.getAction() ) ) {
			Log.d( "MyReceiver", "接受到推送下来的通知" );
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Log.d("MyReceiver", "用户点击打开了通知");
			// With a null or empty token nothing is launched, so an opened notification is ignored
			// when no user session is present.
			if (TextUtils.isEmpty(UserSession.getInstance().getToken())) {
				return;
			}
			Intent newIntent = new Intent(context, NoticeActivity.class);

			// Building the declared parent stack means Back from NoticeActivity returns to its
			// parent screen instead of leaving the app.
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
			stackBuilder.addParentStack(NoticeActivity.class);
			stackBuilder.addNextIntent(newIntent);
			stackBuilder.startActivities();
		}
		else {
			Log.d( "MyReceiver", "Unhandled intent - " + intent.getAction() );
		}
	}
}
