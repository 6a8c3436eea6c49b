/*
 * Timeout check scheduled by ComplaintWebViewClient. When it fires, if the progress captured at
 * page start was below 100, it posts ErrorPageRunnable and cancels the shared complaint timer, so
 * it does not fire again.
 */
package com.cyrovo.sptcc.cordova;

import android.os.Handler;

import java.util.TimerTask;

final class ProgressTimerTask extends TimerTask
{
	ProgressTimerTask(ComplaintWebViewClient webViewClient, int progress, Handler handler)
	{
		this.webViewClient = webViewClient;
		this.progress = progress;
		this.handler = handler;
	}

	@Override
	public final void run()
	{
		// progress is fixed when the task is built, so later load progress does not affect this
		// check.
		if (progress < 100)
		{
			handler.post(new ErrorPageRunnable(this));
			if (webViewClient.complaint.timer != null)
			{
				webViewClient.complaint.timer.cancel();
				webViewClient.complaint.timer.purge();
			}
		}
	}

	private final int progress;
	final ComplaintWebViewClient webViewClient;
	private final Handler handler;
}
