package com.baidu.location;

import android.location.Location;
import android.location.LocationManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the Baidu location SDK's location result, built from an Android fix: type 61 for a
 * GPS fix, 161 for a network fix. A fix carries no address or operator: k() is null, o() 0 (unknown).
 */
public class BDLocation {
	private final Location fix;

	BDLocation(Location fix) {
		this.fix = fix;
	}

	/** The fix's time, yyyy-MM-dd HH:mm:ss. */
	public String a() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(fix.getTime()));
	}

	public double b() {
		return fix.getLatitude();
	}

	public double c() {
		return fix.getLongitude();
	}

	/** Speed in km/h. */
	public float d() {
		return fix.getSpeed() * 3.6f;
	}

	/** Radius of accuracy in metres. */
	public float e() {
		return fix.getAccuracy();
	}

	public int f() {
		return LocationManager.GPS_PROVIDER.equals(fix.getProvider()) ? 61 : 161;
	}

	/** Satellites used, as the GPS provider reports them in the fix's extras. */
	public int g() {
		return fix.getExtras() != null ? fix.getExtras().getInt("satellites") : 0;
	}

	/** Bearing in degrees. */
	public float h() {
		return fix.getBearing();
	}

	public String k() {
		return null;
	}

	public int o() {
		return 0;
	}
}
