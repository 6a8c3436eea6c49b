/*
 * Mirrors page-load progress in the HtmlT1Activity views. Below 100 the title shows the
 * percentage, for example "42%", and the title, subtitle and progress bar are shown. At 100 all
 * three are hidden.
 */
package com.cyrovo.sptcc.cordova;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class HtmlProgressChromeClient extends WebChromeClient
{
	HtmlProgressChromeClient(HtmlT1Activity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(WebView view, int newProgress)
	{
		if (newProgress == 100)
		{
			// The hidden title is reset to "0%" rather than left at "100%".
			activity.titleView.setText("0%");
			activity.titleView.setVisibility(View.GONE);
			activity.subtitleView.setVisibility(View.GONE);
			activity.progressBar.setVisibility(View.GONE);
		}
		else
		{
			activity.titleView.setText(newProgress+"%");
			activity.titleView.setVisibility(View.VISIBLE);
			activity.subtitleView.setVisibility(View.VISIBLE);
			activity.progressBar.setVisibility(View.VISIBLE);
		}
	}

	private final HtmlT1Activity activity;
}
