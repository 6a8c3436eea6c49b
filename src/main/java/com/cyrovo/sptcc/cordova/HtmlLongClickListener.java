/*
 * Consumes every long click on the view by returning true, so the view's default long-press
 * behaviour never runs.
 */
package com.cyrovo.sptcc.cordova;

import android.view.View;

final class HtmlLongClickListener implements View.OnLongClickListener
{
	HtmlLongClickListener(HtmlT1Activity activity)
	{
		this.activity = activity;
	}

	@Override
	public final boolean onLongClick(View v)
	{
		return true;
	}

	private final HtmlT1Activity activity;
}
