/*
 * Background service for new messages. onCreate builds the MsgPollingThread and loads the last
 * seen server timer from the MsgTimer setting. The first onStartCommand prepares the notification
 * and starts that thread, and onDestroy stops it by clearing running and interrupting it.
 */
package com.cyrovo.sptcc.cordova;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import com.cyrovo.sptcc.constant.MessageType;
import com.cyrovo.sptcc.net.MessageClient;

@SuppressLint("HandlerLeak")
public class MsgService extends Service {
	MyApplication app;
	String lastTimer = "0";	
	
	private MsgPollingThread worker = null;
	
	Intent intent = null;
	PendingIntent pendingIntent = null;
	int interval = 1000;
	
	Notification notification = null;
	NotificationManager notificationManager = null;

	Handler handler = new MsgServiceHandler(this); 
	
	/**
	 * Returns the ConnectivityManager type of the active network, or -1 when context is null or no
	 * network is available.
	 */
	public static int getActiveNetworkType(Context context) {
  		if (context != null) {
  			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
  				NetworkInfo info = connectivityManager.getActiveNetworkInfo();
  			if (info != null && info.isAvailable()) {
  				return info.getType();
  			}
  		}
  		return -1;
  	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		worker = new MsgPollingThread(this);
		app = (MyApplication) getApplication();
		String timerStr = app.getSetting("MsgTimer");
		// "".endsWith(timerStr) is true only for an empty setting, which starts the count at "0".
		lastTimer = "".endsWith(timerStr) ? "0" : timerStr;
	}
	
	@Override
	public void onDestroy() {
	    Toast.makeText(this, "Main Service onDestroy", Toast.LENGTH_LONG).show();
	    worker.running = false;
	    worker.interrupt();
	    super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The running flag lets only the first start command launch the thread. A Thread can be
		// started once, so a second start() would throw IllegalThreadStateException.
		if (!worker.running) {
			notification = new Notification();
			notification.icon = R.drawable.messagenotifications;
			notification.tickerText = "新消息";
			notification.defaults = Notification.DEFAULT_SOUND;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
			worker.running = true;
			worker.start();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	// Fetches new messages only when the server's timer is newer than the last one seen
	public final String fetchNewMessage() {
		String timer = MessageClient.request(MessageType.TIMER.getUrl());
		String message = null;
		// Both timers are parsed as long. For example, lastTimer "0" and server "1700" give 0 <
		// 1700, so lastTimer becomes "1700" and one NEW request is made. A non-numeric reply
		// throws NumberFormatException.
		if (Long.valueOf(lastTimer) < Long.valueOf(timer)) {
			lastTimer = timer;
			message = MessageClient.request(MessageType.NEW.getUrl());
		}
		return message;
	}
}
