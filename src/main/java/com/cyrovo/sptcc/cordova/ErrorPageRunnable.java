/*
 * Loads the complaint error page with flag 01. ProgressTimerTask posts this to its handler so that
 * the load runs on that handler's thread.
 */
package com.cyrovo.sptcc.cordova;

final class ErrorPageRunnable implements Runnable
{
	ErrorPageRunnable(ProgressTimerTask task)
	{
		this.task = task;
	}

	@Override
	public final void run()
	{
		task.webViewClient.complaint.webView.loadUrl("file:///android_asset/www/error.html?flag=01");
	}

	final ProgressTimerTask task;
}
