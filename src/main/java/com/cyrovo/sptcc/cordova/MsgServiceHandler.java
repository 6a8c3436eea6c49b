/*
 * Turns message 0, carrying a title and a text, into a notification that reopens Sptcc with
 * actionType 1, then stores lastTimer under "MsgTimer". Other codes are ignored, and nothing
 * happens if the current thread is interrupted.
 */
package com.cyrovo.sptcc.cordova;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

final class MsgServiceHandler extends Handler
{
	MsgServiceHandler(MsgService service)
	{
		this.service = service;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		if (Thread.currentThread().isInterrupted())
		{
		}
		else
		{
			switch (msg.what)
			{
				case 0:
					String[] message = (String[]) msg.obj;
					service.intent = new Intent(service, Sptcc.class);
					service.intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					service.intent.putExtra("actionType", 1);
					// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and
					// replaces its extras each time.
					service.pendingIntent = PendingIntent.getActivity(service, 0, service.intent, PendingIntent.FLAG_UPDATE_CURRENT);
					service.notification.setLatestEventInfo(service, message[0], message[1], service.pendingIntent);
					// interval is post-incremented so each notification gets a new id, for example
					// 5 then 6, instead of replacing the previous one.
					service.notificationManager.notify(service.interval++, service.notification);
					service.app.putValue("MsgTimer", service.lastTimer);
					break;
			}
		}
	}

	private final MsgService service;
}
