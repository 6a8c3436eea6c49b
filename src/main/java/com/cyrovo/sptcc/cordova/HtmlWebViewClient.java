package com.cyrovo.sptcc.cordova;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class HtmlWebViewClient extends WebViewClient
{
	HtmlWebViewClient(HtmlT1Activity activity)
	{
		this.activity = activity;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		// Returning true cancels every navigation. Accepted URLs (all but sptcc:// links) are then
		// loaded as they are: the web view hands over absolute URLs.
		if (activity.shouldOverrideUrl(url))
		{
			activity.webView.loadUrl(url);
		}
		return true;
	}

	@Override
	public final void onLoadResource(WebView view, String url)
	{
		super.onLoadResource(view, url);
	}

	@Override
	public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
	{
		handler.cancel();
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
	{
	}

	private final HtmlT1Activity activity;
}
