package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's client, handing on to Android's LocationManager: d() starts
 * (network provider alone in battery-saving mode, else GPS and network), e() stops, c() tells whether
 * it is started, b() hands on the last known fix; each fix reaches the listeners as a BDLocation.
 */
public class m implements LocationListener {
	private final LocationManager manager;
	private final List<d> listeners = new ArrayList<d>();
	private final List<e> notifiers = new ArrayList<e>();
	private q option = new q();
	private boolean started;
	private Location last;

	public m(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void a(q option) {
		this.option = option;
	}

	public void a(d listener) {
		listeners.add(listener);
	}

	public void a(e notifier) {
		notifiers.add(notifier);
	}

	private List<String> providers() {
		List<String> providers = new ArrayList<String>();
		if (option.mode != s.Battery_Saving) {
			providers.add(LocationManager.GPS_PROVIDER);
		}
		providers.add(LocationManager.NETWORK_PROVIDER);
		return providers;
	}

	public void d() {
		for (String provider : providers()) {
			manager.requestLocationUpdates(provider, 1000, 0, this, Looper.getMainLooper());
		}
		started = true;
	}

	public void e() {
		manager.removeUpdates(this);
		started = false;
	}

	public boolean c() {
		return started;
	}

	public void b() {
		for (String provider : providers()) {
			Location fix = manager.getLastKnownLocation(provider);
			if (fix != null) {
				onLocationChanged(fix);
				return;
			}
		}
	}

	@Override
	public void onLocationChanged(Location fix) {
		float distance = last != null ? last.distanceTo(fix) : 0;
		last = fix;
		BDLocation location = new BDLocation(fix);
		for (d listener : listeners) {
			listener.a(location);
		}
		for (e notifier : notifiers) {
			notifier.a(distance);
		}
	}
}
