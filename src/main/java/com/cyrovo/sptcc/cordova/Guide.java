package com.cyrovo.sptcc.cordova;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;

import java.util.ArrayList;
import java.util.List;

public class Guide extends Activity implements ViewPager.OnPageChangeListener {
	private ViewPager viewPager;
	private List pages;
	private Guide$ViewPagerAdapter pagerAdapter;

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
		pagerAdapter = new Guide$ViewPagerAdapter(this, pages, this);

		viewPager = (ViewPager) findViewById(R.id.main_viewpager);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageSelected(int arg0) {
	}
}
