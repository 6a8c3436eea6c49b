/*
 * Handles the back key for the complaint web view. On key-down it steps back one page and consumes
 * the key, unless the error page is showing or there is no history.
 */
package com.cyrovo.sptcc.cordova;

import android.view.KeyEvent;
import android.view.View;

final class ComplaintKeyListener implements View.OnKeyListener
{
	ComplaintKeyListener(Complaint complaint)
	{
		this.complaint = complaint;
	}

	@Override
	public final boolean onKey(View v, int keyCode, KeyEvent event)
	{
		if (event.getAction() == KeyEvent.ACTION_DOWN)
		{
			if (keyCode == KeyEvent.KEYCODE_BACK)
			{
				if (!complaint.webView.getUrl().startsWith("file:///android_asset/www/error.html"))
				{
					if (complaint.webView.canGoBack())
					{
						complaint.webView.goBack();
						return true;
					}
				}
			}
		}
		// Returning false leaves the key unconsumed for any other key, action or case.
		return false;
	}

	private final Complaint complaint;
}
