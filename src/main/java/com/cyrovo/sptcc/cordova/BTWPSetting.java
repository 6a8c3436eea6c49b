/*
 * Lets the user pick a Bluetooth device and reconnects the shared
 * TransactionCallback.transactionProcess to it, then closes. onCreate drops the current Bluetooth
 * link and opens DeviceListActivity under request code 1. onActivityResult passes the chosen
 * address to connectBluetoothDevice unless a device is already present. If either the transaction
 * process or bluetoothService is unset, the activity finishes at once.
 */
package com.cyrovo.sptcc.cordova;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.jy.sptcc.nfc.bluebooth.DeviceListActivity;
import com.jy.sptcc.nfc.bluebooth.TransactionCallback;

public class BTWPSetting extends Activity {
  /**
   * This is only checked for non-null in onCreate; while it is null, the device list never opens.
   */
  public static TransactionCallback bluetoothService = null;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("BTWPSetting", "onActivityResult requestCode: " + requestCode + " resultCode : " + resultCode);
		switch (requestCode) {
		case 1:
				if (resultCode == Activity.RESULT_OK) {
				String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
				if (TransactionCallback.transactionProcess == null)
					Log.e("BTWPSetting", " + mBluetoothService NULL + ");
				else {
					System.out.println("address:"+address);
					// It connects only when no device is present, so an existing link is left
					// alone and only logged.
					if(!TransactionCallback.transactionProcess.isDevicePresent())
						TransactionCallback.transactionProcess.connectBluetoothDevice(60, address);
					else
						Log.e("BTWPSetting", " WalkPos is connect before!");
				}
				// This is reached only for RESULT_OK; a cancelled device list leaves this activity
				// open.
				finish();
			}
			break;

		case 2:
			if (resultCode == Activity.RESULT_OK) {
				Log.e("BTWPSetting", "BT is enabled");
			} else {
				Log.d("BTWPSetting", "BT is not enabled");
				Toast.makeText(this, R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(TransactionCallback.transactionProcess!=null&&bluetoothService!=null){
			TransactionCallback.transactionProcess.disconnectBT();
			Intent serverIntent = new Intent(BTWPSetting.this, DeviceListActivity.class);
			startActivityForResult(serverIntent, 1);
		}
		else{
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	


}
