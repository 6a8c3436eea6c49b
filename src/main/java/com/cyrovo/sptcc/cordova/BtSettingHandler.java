/*
 * Handles messages for the BtSetting_ screen it wraps: what 4 stores the connected device name in
 * deviceAddress, shows it in a toast and closes that screen, what 5 shows the message's "toast"
 * text, and other values do nothing.
 */
package com.cyrovo.sptcc.cordova;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class BtSettingHandler extends Handler {
    
    final BtSetting_ setting;
    
    BtSettingHandler(BtSetting_ setting){
    	this.setting=setting;
    }

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			switch (msg.arg1) {
			}
			break;
		case 4:
			// save the connected device's name
			setting.deviceAddress = msg.getData().getString(
					"device_name");
			// Uses the application context, so the toast does not depend on the screen that
			// finish() closes next.
			Toast.makeText(
					setting.getApplicationContext(),
					"Connected to "
							+ setting.deviceAddress,
					Toast.LENGTH_SHORT).show();
			setting.finish();
			break;
		case 5:
			Toast.makeText(
					setting.getApplicationContext(),
					msg.getData().getString("toast"),
					Toast.LENGTH_SHORT).show();
			break;
		}
	}
}
