package com.cyrovo.sptcc.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.jy.sptcc.nfc.bluebooth.TransactionCallback;

import org.apache.cordova.PluginEntry;
import org.apache.cordova.engine.SystemWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class SptccTest {
	/** The launcher loads the home page with NotifyPlugin registered and creates the WalkPos driver. */
	@Test
	public void launchLoadsHomePageWithNotifyPlugin() throws Exception {
		Backend.start();
		standin.CardHost.start();
		Sptcc sptcc = Robolectric.buildActivity(Sptcc.class).setup().get();
		assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
		SystemWebView webView = (SystemWebView) sptcc.findViewById(100);
		String url = shadowOf(webView).getLastLoadedUrl();
		System.out.println("Sptcc loaded " + url);
		assertEquals("file:///android_asset/www/home.html", url);
		boolean registered = false;
		// ORs over every entry so the match may sit anywhere in the list; both the service name
		// and the class must agree.
		for (PluginEntry entry : webView.getCordovaWebView().getPluginManager().getPluginEntries()) {
			registered |= "NotifyPlugin".equals(entry.service)
					&& "com.cyrovo.sptcc.cordova.NotifyPlugin".equals(entry.pluginClass);
		}
		assertTrue(registered);
		// Both statics outlive the activity and are used by other tests, such as
		// TransactionProcessTest.
		assertNotNull(TransactionCallback.transactionProcess);
		assertNotNull(BTWPSetting.bluetoothService);
	}
}
