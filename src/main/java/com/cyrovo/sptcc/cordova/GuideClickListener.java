/*
 * When the view is clicked, finishes the activity held by the guide pager adapter, which closes
 * that screen.
 */
package com.cyrovo.sptcc.cordova;

import android.view.View;

final class GuideClickListener implements View.OnClickListener
{
	GuideClickListener(Guide.ViewPagerAdapter viewPagerAdapter)
	{
		this.viewPagerAdapter = viewPagerAdapter;
	}

	@Override
	public final void onClick(View v)
	{
		viewPagerAdapter.activity.finish();
	}

	final Guide.ViewPagerAdapter viewPagerAdapter;
}
