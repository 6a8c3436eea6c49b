/*
 * Starts the Cordova web view on launchUrl after creating the WalkPos driver and its callback. It
 * points that callback at this activity's handler and registers the driver's own receiver for
 * Bluetooth disconnects and adapter state changes. Resume and pause start and stop the Bluetooth
 * reader's poller, so it polls only while this screen is in front.
 */
package com.cyrovo.sptcc.cordova;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;

import com.dalvetec.device.TransactionProcess;
import com.jy.sptcc.nfc.bluebooth.TransactionCallback;

import org.apache.cordova.CordovaActivity;

/**
 * The launcher: Cordova's activity showing the home page from res/xml/config.xml. It creates the
 * WalkPos driver that BTWPSetting and Recharge use, its callback posting to handler.
 */
public class Sptcc extends CordovaActivity {
	final Handler handler = new SptccHandler(this);
	private BroadcastReceiver driverReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The callback is created first because the driver's constructor takes it; the receiver is
		// read from the driver only after that.
		BTWPSetting.bluetoothService = new TransactionCallback();
		BTWPSetting.bluetoothService.setHandler(handler);
		TransactionCallback.transactionProcess = new TransactionProcess(this, BTWPSetting.bluetoothService);
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		driverReceiver = TransactionCallback.transactionProcess.mreceiver;
		registerReceiver(driverReceiver, filter);
		loadUrl(launchUrl);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The WalkPos driver's messages come back here from Recharge, which takes them while shown.
		BTWPSetting.bluetoothService.setHandler(handler);
		// The Bluetooth reader's card poller; message 0 reloads home with the card read.
		BtSetting_.connector.start(handler);
	}

	@Override
	protected void onPause() {
		super.onPause();
		BtSetting_.connector.stop();
	}

	@Override
	public void onDestroy() {
		// Unregistered before super, pairing the registerReceiver call in onCreate.
		unregisterReceiver(driverReceiver);
		super.onDestroy();
	}
}
