package com.cyrovo.sptcc.cordova;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class ConsumeTest {
	/** A link carrying ?id= opens Consume with the session's order; success signs it in; a page's own link loads as it is. */
	@Test
	public void linkLoadsOrderAndSuccessLogsIn() throws Exception {
		Backend.start();
		String id = Backend.openSession("OD001", "shop", "1200", "20240101120000");
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("sptcc://consume?id=" + id));
		assertEquals(Consume.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
		Consume consume = Robolectric.buildActivity(Consume.class, link).setup().get();
		String order = "file:///android_asset/consume/index.html?a=OD001&b=shop&c=1200&d=20240101120000";
		assertEquals(order, waitForUrl(consume, order));
		consume.shouldOverrideUrl("sptcc://success");
		assertEquals("javascript:success();", waitForUrl(consume, "javascript:success();"));
		shadowOf(consume.webView).getWebViewClient().shouldOverrideUrlLoading(consume.webView, order);
		assertEquals(order, shadowOf(consume.webView).getLastLoadedUrl());
	}

	/** An order reply that is an error text, not the order's fields, tells the page fail(). */
	@Test
	public void errorReplyFails() throws Exception {
		Backend.start();
		String id = Backend.openSession("订单不存在");
		Consume consume = Robolectric.buildActivity(Consume.class, new Intent(Intent.ACTION_VIEW, Uri.parse("sptcc://consume?id=" + id))).setup().get();
		assertEquals("javascript:fail();", waitForUrl(consume, "javascript:fail();"));
	}

	private static String waitForUrl(Consume consume, String url) throws InterruptedException {
		for (int i = 0; i < 100 && !url.equals(shadowOf(consume.webView).getLastLoadedUrl()); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return shadowOf(consume.webView).getLastLoadedUrl();
	}
}
