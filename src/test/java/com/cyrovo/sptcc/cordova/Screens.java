/*
 * Shared helpers for the cordova screens' tests: the running application cast to MyApplication, a
 * poll on a web view's last loaded URL, and a row count on the tran_jnl table.
 */
package com.cyrovo.sptcc.cordova;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

/** Helpers of the screens' tests. */
final class Screens {
	static MyApplication app() {
		return (MyApplication) RuntimeEnvironment.getApplication();
	}

	/** The page's last loaded URL once it starts with prefix (waiting up to 10 s for the screen's threads). */
	static String waitFor(WebView webView, String prefix) throws InterruptedException {
		// String.valueOf turns a null URL, before any load, into "null" so startsWith cannot
		// throw; idling the main looper on each pass runs whatever the screen's threads posted.
		for (int i = 0; i < 200 && !String.valueOf(shadowOf(webView).getLastLoadedUrl()).startsWith(prefix); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return shadowOf(webView).getLastLoadedUrl();
	}

	/** The number of tran_jnl rows matching the condition. */
	static int rows(String where, String... args) {
		// The database is opened before the query, so the count works even when no screen has used
		// it yet.
		app().openDatabase();
		android.database.Cursor c = app().database.rawQuery("SELECT COUNT(*) FROM tran_jnl WHERE " + where, args);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}
}
