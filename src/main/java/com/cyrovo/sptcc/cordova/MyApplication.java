package com.cyrovo.sptcc.cordova;

import android.app.Application;
import android.os.Vibrator;

import com.baidu.location.BDLocation;

/**
 * The application: the hub every screen reaches as {@code app}.
 */
public class MyApplication extends Application {
	// Location: the client NotifyPlugin's getLocation starts, with BaiduLocationListener and
	// LocationVibrator registered; saveLocation keeps the last fix's type code and text for it.
	public com.baidu.location.m locationClient;
	public Vibrator vibrator;
	public int errorCode;
	public String errorMessage;

	@Override
	public void onCreate() {
		super.onCreate();
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		locationClient = new com.baidu.location.m(this);
		locationClient.a(new BaiduLocationListener(this));
		locationClient.a(new LocationVibrator(this));
	}

	public void saveLocation(BDLocation location, String message) {
		errorCode = location.f();
		errorMessage = message;
	}
}
