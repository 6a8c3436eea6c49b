package com.cyrovo.sptcc.cordova;

import android.app.Activity;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class Guide$ViewPagerAdapter extends PagerAdapter {
	private List views;

	Activity activity;
	final Guide owner;

	public Guide$ViewPagerAdapter(Guide owner, List views, Activity activity) {
		this.owner = owner;
		this.views = views;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return views != null ? views.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(View view, int arg1, Object arg2) {
		((ViewPager) view).removeView((View) views.get(arg1));
	}

	@Override
	public void finishUpdate(View arg0) {
	}

	@Override
	public Object instantiateItem(View view, int position) {
		((ViewPager) view).addView((View) views.get(position), 0);

		// The last page gets a click listener
		if (position == views.size() - 1) {
			((View) views.get(position)).setOnClickListener(new GuideClickListener(this));
		}

		return views.get(position);
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View arg0) {
	}
}
