package com.cyrovo.sptcc.cordova;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Handler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Timer;

final class ComplaintWebViewClient extends WebViewClient
{
	ComplaintWebViewClient(Complaint complaint)
	{
		this.complaint = complaint;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		// Every navigation is cancelled. URLs accepted by shouldOverrideUrl (all but sptcc://
		// links) are then loaded as they are: the web view hands over absolute URLs.
		if (complaint.shouldOverrideUrl(url))
		{
			complaint.webView.loadUrl(url);
		}
		return true;
	}

	@Override
	public final void onLoadResource(WebView view, String url)
	{
		super.onLoadResource(view, url);
	}

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon)
	{
		super.onPageStarted(view, url, favicon);
		int progress = view.getProgress();
		Handler handler = new Handler();
		// A new timer per page. The task first runs after timeoutMillis, then every millisecond
		// until it is cancelled here or by the task.
		complaint.timer = new Timer();
		complaint.timer.schedule(new ProgressTimerTask(this, progress, handler), complaint.timeoutMillis, 1);
	}

	@Override
	public final void onPageFinished(WebView view, String url)
	{
		super.onPageFinished(view, url);
		// A page that finishes before the timeout stops the error-page timer.
		if (complaint.timer != null)
		{
			complaint.timer.cancel();
			complaint.timer.purge();
		}
		// A card read before the page loaded (a card tapped at launch) is set on it now.
		if (complaint.cardScript != null && url.startsWith(complaint.getHomeUrl()))
		{
			view.loadUrl(complaint.cardScript);
		}
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
	{
		complaint.webView.loadUrl("file:///android_asset/www/error.html?flag=02");
	}

	@Override
	public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
	{
		handler.cancel();
	}

	final Complaint complaint;
}
