package com.dalvetec.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cyrovo.sptcc.cordova.BTWPSetting;
import com.cyrovo.sptcc.cordova.Sptcc;
import com.jy.sptcc.nfc.bluebooth.DeviceListActivity;
import com.jy.sptcc.nfc.bluebooth.TransactionCallback;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TransactionProcessTest {
	private static final String ADDRESS = "00:11:22:33:44:55";
	private final List<Integer> messages = new ArrayList<Integer>();

	/** Starts the app, then picks ADDRESS in BTWPSetting as DeviceListActivity returns it. */
	private void pickDevice() {
		Robolectric.buildActivity(Sptcc.class).setup();
		BTWPSetting.bluetoothService.setHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				messages.add(msg.what);
			}
		});
		BTWPSetting setting = Robolectric.buildActivity(BTWPSetting.class).setup().get();
		assertEquals(DeviceListActivity.class.getName(),
				shadowOf(setting).getNextStartedActivityForResult().intent.getComponent().getClassName());
		setting.onActivityResult(1, Activity.RESULT_OK,
				new Intent().putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, ADDRESS));
	}

	/** Runs the main looper until the driver's connect thread and card check have ended. */
	private void settle() throws InterruptedException {
		for (int i = 0; i < 100 && (TransactionCallback.transactionProcess.mConnectThread != null
				|| TransactionProcess.checkCardThread != null || !shadowOf(Looper.getMainLooper()).isIdle()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Job 37: picking a device connects the driver to it, which checks for a card; the stand-in has none. */
	@Test
	public void pickingADeviceConnectsTheDriver() throws Exception {
		ShadowLog.clear();
		BluetoothAdapter.getDefaultAdapter().enable();
		pickDevice();
		settle();
		assertTrue(TransactionCallback.transactionProcess.isDevicePresent());
		assertEquals(ADDRESS, TransactionProcess.mmSocket.getRemoteDevice().getAddress());
		assertEquals(List.of(70), messages);
		boolean noCard = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DalveTec Server")) {
			noCard |= item.msg.equals("status: -2");
		}
		assertTrue(noCard);
	}

	/** With Bluetooth off the connect fails and the listener hears onBluetoothConnectFail. */
	@Test
	public void connectFailureReachesOnBluetoothConnectFail() throws Exception {
		BluetoothAdapter.getDefaultAdapter().disable();
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			pickDevice();
			settle();
		} finally {
			System.setOut(out);
		}
		assertFalse(TransactionCallback.transactionProcess.isDevicePresent());
		assertTrue(printed.toString().contains("onBluetoothConnectFail"));
		assertTrue(messages.isEmpty());
	}
}
