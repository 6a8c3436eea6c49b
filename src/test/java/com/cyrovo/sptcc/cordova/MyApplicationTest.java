/*
 * Feeds simulated location fixes through the system LocationManager to MyApplication, whose
 * listener records an error code and a text describing the fix, and runs the vibrator. A network
 * fix and then a GPS fix are sent, each delivered by idling the main looper. The code and the text
 * must differ by provider: 161 with an addr line for the network fix, 61 with a speed line for the
 * GPS fix.
 */
package com.cyrovo.sptcc.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {
	/**
	 * Builds a fix at the given latitude, with a fixed longitude and the current time.
	 */
	private static Location fix(String provider, double latitude) {
		Location location = new Location(provider);
		location.setLatitude(latitude);
		location.setLongitude(121.47);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	/** A fix reaches saveLocation through BaiduLocationListener, and the vibrator runs. */
	@Test
	public void fixReachesSaveLocationAndVibrates() {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		app.locationClient.d();
		assertTrue(app.locationClient.c());

		shadowOf(manager).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 31.23));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(161, app.errorCode);
		// The recorded message doubles as the assertion's failure text, so a mismatch shows what
		// the listener wrote.
		assertTrue(app.errorMessage, app.errorMessage.contains("latitude : 31.23"));
		assertTrue(app.errorMessage.contains("\naddr : "));
		assertEquals(1000, shadowOf(app.vibrator).getMilliseconds());

		shadowOf(manager).simulateLocation(fix(LocationManager.GPS_PROVIDER, 31.24));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(61, app.errorCode);
		assertTrue(app.errorMessage.contains("\nspeed : "));
	}
}
