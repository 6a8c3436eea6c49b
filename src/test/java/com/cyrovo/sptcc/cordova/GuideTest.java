package com.cyrovo.sptcc.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {
	/** Four pages; only a click on the last one closes the guide. */
	@Test
	public void clickOnLastPageClosesGuide() {
		Guide guide = Robolectric.buildActivity(Guide.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.main_viewpager);
		assertEquals(4, pager.getAdapter().getCount());
		pager.getChildAt(0).performClick();
		assertFalse(guide.isFinishing());
		pager.setCurrentItem(3, false);
		View last = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).hasOnClickListeners()) {
				last = pager.getChildAt(i);
			}
		}
		last.performClick();
		assertTrue(guide.isFinishing());
	}
}
