/*
 * On any broadcast it receives, this marks the server clock as unsynced and starts a fresh sync,
 * so the clock is worked out again after a change.
 */
package com.landelia.fundqualification.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.landelia.fundqualification.util.ServerClock;

public class TimeChangeReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		ServerClock.getInstance().resetSynced( false );
		ServerClock.getInstance().startSync();
	}
}
