/*
 * Runs the order-sign login request off the UI thread, then posts one message to the Consume
 * handler, even after a caught exception. The message has what 9000 only when the reply is exactly
 * "success", and what 0 otherwise.
 */
package com.cyrovo.sptcc.cordova;

import android.os.Message;
import android.util.Log;

import com.cyrovo.sptcc.constant.MessageType;
import com.cyrovo.sptcc.net.MessageClient;

final class ConsumeLoginThread extends Thread
{
	ConsumeLoginThread(Consume consume)
	{
		this.consume = consume;
	}

	@Override
	public final void run()
	{
		Message msg = new Message();
		try
		{
			// The session id goes in as a ";jsessionid=" path parameter, placed before the query
			// string.
			String loReqs = MessageClient.request(MessageType.LOGIN.getUrl()+";jsessionid="+Consume.sessionId+"?key=OrderSign");
			if ("success".equals(loReqs))
			{
				Log.v("what", ">>9000");
				msg.what = 9000;
			}
			else
			{
				Log.v("req", ">>"+loReqs);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		consume.handler.sendMessage(msg);
	}

	private final Consume consume;
}
