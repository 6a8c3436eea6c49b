/*
 * Tests the TransactionProcess Bluetooth driver against Robolectric's Bluetooth shadows.
 * pickDevice launches Sptcc so the driver and BTWPSetting.bluetoothService exist, records each
 * message the service sends, and hands ADDRESS to BTWPSetting as DeviceListActivity's result;
 * settle then runs the main looper until the driver's connect and card-check threads are gone. The
 * driver keeps its socket, device, streams and abort flag in statics, which the tests read and
 * reset directly.
 */
package com.dalvetec.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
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
	/**
	 * The what codes the service's handler receives, in order; that handler runs on the main
	 * looper, so entries appear only while a test idles it.
	 */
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
		// Delivers the pick as DeviceListActivity's result would arrive: request code 1, RESULT_OK
		// and the address in the extra.
		setting.onActivityResult(1, Activity.RESULT_OK,
				new Intent().putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, ADDRESS));
	}

	/** Runs the main looper until the driver's connect thread and card check have ended. */
	private void settle() throws InterruptedException {
		// At most 100 passes of 50 ms, about 5 s; a thread still running after that does not stop
		// the asserts, and the final idle delivers messages posted after the last check.
		for (int i = 0; i < 100 && (TransactionCallback.transactionProcess.mConnectThread != null
				|| TransactionProcess.checkCardThread != null || !shadowOf(Looper.getMainLooper()).isIdle()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picking a device connects the driver to it, which checks for a card; the stand-in has none. */
	@Test
	public void pickingADeviceConnectsTheDriver() throws Exception {
		ShadowLog.clear();
		// Bluetooth must be on for the connect; connectFailureReachesOnBluetoothConnectFail turns
		// it off.
		BluetoothAdapter.getDefaultAdapter().enable();
		pickDevice();
		settle();
		assertTrue(TransactionCallback.transactionProcess.isDevicePresent());
		assertEquals(ADDRESS, TransactionProcess.mmSocket.getRemoteDevice().getAddress());
		// Exactly one message, 70, arrives; the card check that finds no card adds none.
		assertEquals(List.of(70), messages);
		boolean noCard = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DalveTec Server")) {
			noCard |= item.msg.equals("status: -2");
		}
		assertTrue(noCard);
	}

	/** A card's data reaches the listener, but its PAN and holder name stay out of the log. */
	@Test
	public void cardDataStaysOutOfTheLog() throws Exception {
		ShadowLog.clear();
		BluetoothAdapter.getDefaultAdapter().enable();
		pickDevice();
		// Waits up to 5 s for the driver to connect before card data is fed into its socket.
		for (int i = 0; i < 100 && !TransactionCallback.transactionProcess.isDevicePresent(); i++) {
			Thread.sleep(50);
		}
		TransactionProcess process = TransactionCallback.transactionProcess;
		String pan = "6217000010012345678";
		String holder = "ZHANG/SAN";
		// An NFC card, status 0, its UID, PAN and holder name, as the terminal sends them.
		ByteArrayOutputStream card = new ByteArrayOutputStream();
		// The PAN and holder name go in as raw ASCII between the hex parts, so the log check below
		// looks for them both as text and as hex.
		card.write(process.hexStringToBytes("9F0101A29F0A01009F0C0404A1B2C39F0813"));
		card.write(pan.getBytes());
		card.write(process.hexStringToBytes("9F0909"));
		card.write(holder.getBytes());
		// Bytes written to the feeder are what the driver reads from mmSocket's input stream.
		shadowOf(TransactionProcess.mmSocket).getInputStreamFeeder().write(card.toByteArray());
		// Polls for message 60 for up to 5 s, idling the looper each time so the handler can
		// record it.
		for (int i = 0; i < 100 && !messages.contains(60); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(messages.contains(60));
		// The hex forms come from the driver's own converter, so they are written the way the
		// driver itself would write them.
		String panHex = process.bytes2HexString(pan.getBytes(), pan.length());
		String holderHex = process.bytes2HexString(holder.getBytes(), holder.length());
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DalveTec Server")) {
			assertFalse(item.msg, item.msg.contains(pan) || item.msg.contains(panHex) || item.msg.contains(holderHex));
		}
	}

	/** A device already paired with the phone connects, and a card check aborted meanwhile ends quietly. */
	@Test
	public void pairedDeviceConnectsThroughAnAbort() throws Exception {
		Robolectric.buildActivity(Sptcc.class).setup();
		TransactionProcess process = TransactionCallback.transactionProcess;
		// mdevice is set directly and marked bonded, so uuidConnect runs for a paired device
		// without a pick.
		TransactionProcess.mdevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
		shadowOf(TransactionProcess.mdevice).setBondState(BluetoothDevice.BOND_BONDED);
		BluetoothSocket socket = TransactionProcess.mdevice.createRfcommSocketToServiceRecord(null);
		// blockConnect holds connect() open so that the abort below arrives while the connection
		// is still being made.
		shadowOf(socket).blockConnect();
		TransactionProcess.mmInStream = null; // no connection made yet
		boolean[] connected = new boolean[1];
		Thread connecting = new Thread(() -> connected[0] = process.uuidConnect());
		connecting.start();
		// Spins until the driver holds this socket in mmSocket or the connecting thread has ended.
		while (connecting.isAlive() && TransactionProcess.mmSocket != socket) {
			Thread.sleep(10);
		}
		try {
			process.abortCheckCard();
		} finally {
			shadowOf(socket).unblockConnect();
			connecting.join();
			TransactionProcess.checkCardAbortFlag = false;
		}
		assertTrue(connected[0]);
		process.disconnectBT();
	}

	/** With Bluetooth off the connect fails and the listener hears onBluetoothConnectFail. */
	@Test
	public void connectFailureReachesOnBluetoothConnectFail() throws Exception {
		BluetoothAdapter.getDefaultAdapter().disable();
		// The connect failure is checked through what the listener prints, so System.out is
		// captured here and restored in the finally.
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
		// A failed connect sends nothing to the service's handler.
		assertTrue(messages.isEmpty());
	}
}
