package com.cyrovo.sptcc.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.UUID;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import com.jy.sptcc.nfc.bluebooth.CardPoller;
import com.jy.sptcc.nfc.bluebooth.DeviceListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BtSettingTest {
	/** The device picked in DeviceListActivity is connected as the Bluetooth reader. */
	@Test
	public void pickedDeviceBecomesConnectedReader() {
		String address = "00:11:22:33:44:66";
		shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)).setName("Reader");
		BtSetting_ setting = Robolectric.buildActivity(BtSetting_.class).setup().get();
		assertEquals(DeviceListActivity.class.getName(),
				shadowOf(setting).getNextStartedActivityForResult().intent.getComponent().getClassName());
		setting.onActivityResult(1, Activity.RESULT_OK,
				new Intent().putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, address));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, CardPoller.reader.getState());
		CardPoller.closeReader();
		CardPoller.reader = null;
		assertEquals("Connected to Reader", ShadowToast.getTextOfLatestToast());
		assertTrue(setting.isFinishing());
	}

	/** A device that can't be connected (its socket refuses) is not handed on as the reader. */
	@Test
	public void failedConnectionIsNotTheReader() throws Exception {
		String address = "00:11:22:33:44:67";
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")).close();
		BtSetting_ setting = Robolectric.buildActivity(BtSetting_.class).setup().get();
		setting.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, address));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, CardPoller.reader.getState());
		CardPoller.reader = null;
		assertEquals("Unable to connect device", ShadowToast.getTextOfLatestToast());
		assertTrue(setting.isFinishing());
	}
}
