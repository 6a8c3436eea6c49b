package com.cyrovo.sptcc.cordova;

import static com.cyrovo.sptcc.cordova.Screens.app;
import static com.cyrovo.sptcc.cordova.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;
import android.webkit.WebViewClient;

import com.jy.sptcc.nfc.CardShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CardShadow.class)
public class ComplaintTest {
	private static final String HOME = "https://mobile.transitcard.example/www/complaint/index.html";

	/**
	 * The remote page (over https) with the phone number, in a web view whose file pages
	 * reach no other file or origin; a tapped card's number set on it; the error page on a timeout
	 * and on a load error; the links, a page's own link loaded as it is.
	 */
	@Test
	public void pageErrorPagesAndLinks() throws Exception {
		app().putValue("phoneNo", "13900000034");
		Complaint complaint = Robolectric.buildActivity(Complaint.class).setup().get();
		assertEquals(HOME + "?phoneNo=13900000034", shadowOf(complaint.webView).getLastLoadedUrl());
		assertFalse(complaint.webView.getSettings().getAllowUniversalAccessFromFileURLs());
		assertFalse(complaint.webView.getSettings().getAllowFileAccessFromFileURLs());

		CardShadow.jtkCard();
		complaint.onNewIntent(CardShadow.tagIntent());
		assertEquals("javascript:setcardNo('54523010000');", shadowOf(complaint.webView).getLastLoadedUrl());

		complaint.timeoutMillis = 1;
		WebViewClient client = shadowOf(complaint.webView).getWebViewClient();
		client.onPageStarted(complaint.webView, HOME, null);
		assertEquals("file:///android_asset/www/error.html?flag=01", waitFor(complaint.webView, "file:"));
		client.onReceivedError(complaint.webView, -2, "offline", HOME);
		assertEquals("file:///android_asset/www/error.html?flag=02", shadowOf(complaint.webView).getLastLoadedUrl());

		complaint.shouldOverrideUrl("sptcc://reload");
		assertEquals(HOME, shadowOf(complaint.webView).getLastLoadedUrl());
		client.shouldOverrideUrlLoading(complaint.webView, HOME + "?page=list");
		assertEquals(HOME + "?page=list", shadowOf(complaint.webView).getLastLoadedUrl());
		complaint.shouldOverrideUrl("sptcc://settings");
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(complaint).getNextStartedActivity().getAction());
		complaint.shouldOverrideUrl("sptcc://back");
		assertTrue(complaint.isFinishing());
	}

	/** A card tapped at launch is read before the page loads, and set on the page once it has. */
	@Test
	public void cardAtLaunchSetOncePageLoaded() throws Exception {
		app().putValue("phoneNo", "13900000034");
		CardShadow.jtkCard();
		Complaint complaint = Robolectric.buildActivity(Complaint.class, CardShadow.tagIntent()).setup().get();
		assertEquals(HOME + "?phoneNo=13900000034", shadowOf(complaint.webView).getLastLoadedUrl());
		shadowOf(complaint.webView).getWebViewClient().onPageFinished(complaint.webView, HOME + "?phoneNo=13900000034");
		assertEquals("javascript:setcardNo('54523010000');", shadowOf(complaint.webView).getLastLoadedUrl());
	}
}
