/*
 * On back key-down, steps the HtmlT1Activity web view back one page and consumes the key. With no
 * history, or for any other key or action, it returns false.
 */
package com.cyrovo.sptcc.cordova;

import android.view.KeyEvent;
import android.view.View;

final class HtmlKeyListener implements View.OnKeyListener
{
	HtmlKeyListener(HtmlT1Activity activity)
	{
		this.activity = activity;
	}

	@Override
	public final boolean onKey(View v, int keyCode, KeyEvent event)
	{
		if (event.getAction() == KeyEvent.ACTION_DOWN)
		{
			if (keyCode == KeyEvent.KEYCODE_BACK)
			{
				if (activity.webView.canGoBack())
				{
					activity.webView.goBack();
					return true;
				}
			}
		}
		return false;
	}

	private final HtmlT1Activity activity;
}
