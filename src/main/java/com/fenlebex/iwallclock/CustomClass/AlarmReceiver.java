/*
 * Relays each broadcast it receives by logging it and sending a new broadcast with the action
 * START_SCANNING_BACKGROUND through the given context.
 */
package com.fenlebex.iwallclock.CustomClass;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("scan", "received alarm receiver");
		context.sendBroadcast(new Intent("START_SCANNING_BACKGROUND"));
	}
}
