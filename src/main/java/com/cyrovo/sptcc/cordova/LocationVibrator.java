/*
 * Vibrates the device for 1000 ms through MyApplication.vibrator each time a(float) is called; the
 * argument is unused.
 */
package com.cyrovo.sptcc.cordova;

public final class LocationVibrator extends com.baidu.location.e {
	final MyApplication application;

	public LocationVibrator(MyApplication application) {
		super();
		this.application = application;
	}

	@Override
	public final void a(float distance) {
		application.vibrator.vibrate(1000);
	}
}
