/*
 * Keeps MsgService alive. Boot completion starts it, and each time-tick or user-present broadcast
 * checks the running services and starts it only if it is missing.
 */
package com.cyrovo.sptcc.cordova;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
			startMsgService(context);
		} else if (intent.getAction().equals("android.intent.action.TIME_TICK")) {
			ensureServiceRunning(context);
		} else if (intent.getAction().equals("android.intent.action.USER_PRESENT")) {
			ensureServiceRunning(context);
		}
	}

	private static void startMsgService(Context context) {
		Intent it = new Intent();
		it.setClass(context, MsgService.class);
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startService(it);
	}
	
	/**
	 * Scans every running service (Integer.MAX_VALUE lifts the list limit) for MsgService by its
	 * fully qualified class name, written as a literal string, so moving or renaming MsgService
	 * means updating that string.
	 */
	private static void ensureServiceRunning(Context context) {
		boolean isServiceRunning = false;

		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if ("com.cyrovo.sptcc.cordova.MsgService".equals(service.service.getClassName())) {
				isServiceRunning = true;
			}
		}
		if (!isServiceRunning) {
			startMsgService(context);
		}
	}
}
