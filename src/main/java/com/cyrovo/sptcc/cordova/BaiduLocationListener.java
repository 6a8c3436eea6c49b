/*
 * Builds a labelled, newline-separated text summary of a BDLocation whenever a(BDLocation) is
 * called and hands both the location and the text to MyApplication.saveLocation, whatever the
 * location's values.
 */
package com.cyrovo.sptcc.cordova;

import com.baidu.location.BDLocation;
import com.baidu.location.d;

public final class BaiduLocationListener implements d {
	final MyApplication application;

	public BaiduLocationListener(MyApplication application) {
		super();
		this.application = application;
	}

	@Override
	public final void a(BDLocation location) {
		StringBuffer sb = new StringBuffer(256);
		sb.append("time : ");
		sb.append(location.a());
		sb.append("\nerror code : ");
		sb.append(location.f());
		sb.append("\nlatitude : ");
		sb.append(location.b());
		sb.append("\nlontitude : ");
		sb.append(location.c());
		sb.append("\nradius : ");
		sb.append(location.e());
		// The extra lines depend on the value labelled error code: 61 adds speed, satellite and
		// direction, 161 adds address and operators, and any other value adds nothing.
		if (location.f() == 61) {
			sb.append("\nspeed : ");
			sb.append(location.d());
			sb.append("\nsatellite : ");
			sb.append(location.g());
			sb.append("\ndirection : ");
			sb.append(location.h());
		} else if (location.f() == 161) {
			sb.append("\naddr : ");
			sb.append(location.k());
			sb.append("\noperationers : ");
			sb.append(location.o());
		}
		application.saveLocation(location, sb.toString());
	}
}
