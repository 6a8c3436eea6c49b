package com.cyrovo.sptcc.cordova;

import android.os.Handler;
import android.os.Message;

final class ConsumeHandler extends Handler
{
	ConsumeHandler(Consume consume)
	{
		this.consume = consume;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		switch (msg.what)
		{
			// The order reply's first four '&' fields become a to d (ConsumeOrderThread sends 8000
			// only for a reply with four or more).
			case 8000:
				String[] odReqs = (String[]) msg.obj;
				consume.webView.loadUrl("file:///android_asset/consume/index.html?a="+odReqs[0]+"&b="+odReqs[1]+"&c="+odReqs[2]+"&d="+odReqs[3]);
				break;
			case 9000:
				consume.webView.loadUrl("javascript:success();");
				break;
			// Also reached with what 0, which both consume threads send when they fail.
			default:
				consume.webView.loadUrl("javascript:fail();");
				break;
		}
	}

	private final Consume consume;
}
