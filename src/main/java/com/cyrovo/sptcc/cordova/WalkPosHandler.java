package com.cyrovo.sptcc.cordova;

import android.os.Handler;
import android.os.Message;

/**
 * On message 60, and only while Recharge.nfcOrderData is set, shows a keep-card toast, sets
 * posType to "WalkPos" and starts the WalkPos NFC flow for this Recharge.
 */
final class WalkPosHandler extends Handler
{
	WalkPosHandler(Recharge recharge)
	{
		this.recharge = recharge;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		switch (msg.what)
		{
			case 60:
				if (Recharge.nfcOrderData != null)
				{
					recharge.webView.loadUrl("javascript:showToast('正在处理,请不要把卡移开...',true);");
					recharge.app.posType = "WalkPos";
					recharge.app.getNfcService().startWalkPos(recharge);
				}
				break;
		}
	}

	private final Recharge recharge;
}
