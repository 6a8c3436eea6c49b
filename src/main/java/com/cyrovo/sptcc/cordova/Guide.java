/*
 * Shows a four-page introduction in a ViewPager. onCreate inflates the four guide layouts into a
 * list, and ViewPagerAdapter pages over that list by index. The adapter adds and removes those
 * same views as the pager asks. The page-change callbacks are registered but do nothing.
 */
package com.cyrovo.sptcc.cordova;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class Guide extends Activity implements ViewPager.OnPageChangeListener {
	private ViewPager viewPager;
	private List pages;
	private ViewPagerAdapter pagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_activity);

		LayoutInflater layoutInflater = LayoutInflater.from(this);
		pages = new ArrayList();
		pages.add(layoutInflater.inflate(R.layout.guide_view1, null));
		pages.add(layoutInflater.inflate(R.layout.guide_view2, null));
		pages.add(layoutInflater.inflate(R.layout.guide_view3, null));
		pages.add(layoutInflater.inflate(R.layout.guide_view4, null));
		pagerAdapter = new ViewPagerAdapter(this, pages, this);

		viewPager = findViewById(R.id.main_viewpager);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageSelected(int position) {
	}

	/**
	 * Hands out the prebuilt views themselves as page keys, which is why isViewFromObject compares
	 * by identity. Guide passes itself as both owner and activity.
	 */
	static class ViewPagerAdapter extends PagerAdapter {
		private List views;

		Activity activity;
		final Guide owner;

		public ViewPagerAdapter(Guide owner, List views, Activity activity) {
			this.owner = owner;
			this.views = views;
			this.activity = activity;
		}

		@Override
		public int getCount() {
			// A null list yields zero pages instead of an exception.
			return views != null ? views.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View view, int position, Object object) {
			((ViewPager) view).removeView((View) views.get(position));
		}

		@Override
		public void finishUpdate(View view) {
		}

		/**
		 * With four pages, the last page is position 3, and only that view gets a
		 * GuideClickListener. The same view object is re-added if the pager destroys and rebuilds
		 * it.
		 */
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
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null saves no adapter state, so nothing is restored later.
			return null;
		}

		@Override
		public void startUpdate(View view) {
		}
	}
}
