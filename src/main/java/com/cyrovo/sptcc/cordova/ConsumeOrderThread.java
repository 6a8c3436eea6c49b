package com.cyrovo.sptcc.cordova;

import android.os.Message;
import android.util.Log;

import com.cyrovo.sptcc.constant.MessageType;
import com.cyrovo.sptcc.net.MessageClient;

final class ConsumeOrderThread extends Thread
{
	ConsumeOrderThread(Consume consume)
	{
		this.consume = consume;
	}

	@Override
	public final void run()
	{
		// Sent even when the request fails or the reply has fewer than four '&' fields (an error
		// text), with what 0. The handler reports that as a failure.
		Message msg = new Message();
		try
		{
			String odReqs = MessageClient.request(MessageType.OD.getUrl()+";jsessionid="+Consume.sessionId);
			msg.obj = odReqs.split("&");
			Log.v("what", ">>8000");
			if (((String[]) msg.obj).length >= 4)
			{
				msg.what = 8000;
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
