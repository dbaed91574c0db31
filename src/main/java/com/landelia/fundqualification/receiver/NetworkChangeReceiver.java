/*
 * When a broadcast arrives and RequestManager reports a network, this touches the RequestManager
 * singleton, asks AppUtils to sync pending work, and starts a server clock sync unless the clock
 * is already synced.
 */
package com.landelia.fundqualification.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.landelia.fundqualification.util.AppUtils;
import com.landelia.fundqualification.util.RequestManager;
import com.landelia.fundqualification.util.ServerClock;

public class NetworkChangeReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive( final Context context, Intent intent )
	{
		if ( RequestManager.isNetworkAvailable() )
		{
			RequestManager.getInstance();
			AppUtils.getInstance().syncPending();

			if (!ServerClock.getInstance().isSynced()) {
				ServerClock.getInstance().startSync();
			}
		}
	}
}
