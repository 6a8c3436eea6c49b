/*
 * Connects a chosen Bluetooth device for card reading. onCreate installs a BtMessageHandler around
 * this activity's handler as the static CardPoller.reader, then opens DeviceListActivity under
 * request code 1. The returned address is opened as an RFCOMM socket and handed to that reader.
 * Request code 2 handles the Bluetooth-enable result: it reopens the device list or leaves.
 */
package com.cyrovo.sptcc.cordova;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.jy.sptcc.nfc.BtMessageHandler;
import com.jy.sptcc.nfc.bluebooth.CardPoller;
import com.jy.sptcc.nfc.bluebooth.DeviceListActivity;

import java.io.IOException;
import java.util.UUID;

public class BtSetting_ extends Activity {
	public static CardPoller connector = new CardPoller();
	/**
	 * The standard Serial Port Profile UUID, used to reach the device's serial service over
	 * RFCOMM.
	 */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private BluetoothAdapter bluetoothAdapter = null;
	String deviceAddress = null;
	
	@SuppressLint("HandlerLeak")
	private final Handler handler = new BtSettingHandler(this);

	private void openDeviceList() {
		// This must be set before the device list opens, because the result branch calls
		// CardPoller.reader.connected.
		CardPoller.reader = new BtMessageHandler(handler);
        Intent serverIntent = new Intent(this, DeviceListActivity.class);
        startActivityForResult(serverIntent, 1);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
				BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
				BluetoothSocket socket = null;
				try {
					socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
					// connect blocks until the link is made or fails. On IOException the socket is
					// closed, a toast is shown and the activity finishes, and the break leaves the
					// switch so connected is never called.
					socket.connect();
				} catch (IOException e) {
					e.printStackTrace();
					try {
						if (socket != null) socket.close();
					} catch (IOException e2) {
						e2.printStackTrace();
					}
					Toast.makeText(this, "Unable to connect device", Toast.LENGTH_SHORT).show();
					this.finish();
					break;
				}
				CardPoller.reader.connected(socket, device);
			}
			break;

		case 2:
			if (resultCode == Activity.RESULT_OK) {
				openDeviceList();
			} else {
				Toast.makeText(this, R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT).show();
				this.finish();
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		openDeviceList();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
