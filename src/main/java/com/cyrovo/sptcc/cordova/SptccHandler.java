package com.cyrovo.sptcc.cordova;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.jy.sptcc.nfc.NfcTagRunner;
import com.jy.sptcc.nfc.bluebooth.CardPoller;

final class SptccHandler extends Handler
{
	SptccHandler(Sptcc sptcc)
	{
		this.sptcc = sptcc;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		switch (msg.what)
		{
			// Opens NFCpage with the WalkPos extra set to true. A failed start is only logged.
			case 60:
				try
				{
					System.out.println("WalkPosListener.MESSAGE_CHECK");
					Intent intent = new Intent();
					intent.setClass(sptcc, NFCpage.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("WalkPos", true);
					sptcc.startActivity(intent);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				break;
			case 70:
				sptcc.loadUrl("javascript:showToast('WalkPos连接就绪,请刷卡',true,true);setTimeout(function(){hideToast();},2000);");
				break;
			// Reads the card through CardPoller.reader and reloads home with both results as
			// query parameters. On any failure the current page stays and asks for the card again.
			case 0:
				try
				{
					String[] nfc = NfcTagRunner.runOnBluetooth(CardPoller.reader);
					sptcc.loadUrl("file:///android_asset/www/home.html?msg=nfc&nfc="+nfc[0]+"&nfcLog="+nfc[1]);
				}
				catch (Exception e)
				{
					sptcc.loadUrl("javascript:showToast('请重新刷卡',true,true);setTimeout(function(){hideToast();},2000);");
				}
				break;
		}
	}

	private final Sptcc sptcc;
}
