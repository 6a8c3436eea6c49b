/*
 * Sends a fixed TN request and posts the first '&' field of the reply to the NotifyPlugin UI
 * handler as what 99. The request uses the card number converted by
 * CardIdTransfer.OuterIdToInnerId, amount 10 and zero hb values. An exception is only printed, and
 * then no message is sent.
 */
package com.cyrovo.sptcc.cordova;

import android.os.Message;

import com.cyrovo.sptcc.constant.MessageType;
import com.cyrovo.sptcc.net.MessageClient;
import com.jy.sptcc.nfc.CardIdTransfer;

final class PayRequestThread extends Thread
{
	PayRequestThread(NotifyPlugin plugin)
	{
		this.plugin = plugin;
	}

	@Override
	public final void run()
	{
		try
		{
			String cardNo = "03228870915";
			int amt = 10;
			String phone = "13900000000";
			int hbnum = 0;
			int hbid = 0;
			int hbamt = 0;
			String req = MessageClient.postRequest(MessageType.TN.getUrl()+"?cardno="+CardIdTransfer.OuterIdToInnerId(cardNo)+"&amt="+amt+"&phone="+phone+"&hbnum="+hbnum+"&hbid="+hbid+"&hbamt="+hbamt);
			// "\\&" splits on a literal '&', so the reply "00&abc" gives "00" as msg.obj.
			String[] ret = req.split("\\&");
			Message msg = plugin.uiHandler.obtainMessage();
			msg.obj = ret[0];
			msg.what = 99;
			plugin.uiHandler.sendMessage(msg);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private final NotifyPlugin plugin;
}
