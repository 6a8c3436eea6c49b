/*
 * Checks that Sptcc's handler, on message 0, reads the card through the Bluetooth reader and
 * reloads the home page with the card's info and log in the URL. The test puts its own
 * BtMessageHandler on a Robolectric socket into CardPoller.reader, lets CardShadow.playReader
 * answer for the jtk card, and idles the main looper so the handler's work ends before the reader
 * is closed.
 */
package com.cyrovo.sptcc.cordova;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;

import com.jy.sptcc.nfc.BtMessageHandler;
import com.jy.sptcc.nfc.CardShadow;
import com.jy.sptcc.nfc.bluebooth.CardPoller;

import java.util.UUID;

import org.apache.cordova.engine.SystemWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;
import standin.CardHost;

@RunWith(RobolectricTestRunner.class)
public class SptccHandlerTest {
	/** A card changed on the Bluetooth reader (message 0) is read and shown on the home page. */
	@Test
	public void readerCardReloadsHomeWithIt() throws Exception {
		Backend.start();
		CardHost.start();
		// Created but not shown, and any earlier poller ended, so that no card poller shares the reader.
		Sptcc sptcc = Robolectric.buildActivity(Sptcc.class).create().get();
		BtSetting_.connector.stop();
		// Gives the stopped connector 1.5 s to let go of the reader before this test takes it
		// over.
		Thread.sleep(1500);
		CardShadow.jtkCard();
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:77");
		BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.randomUUID());
		socket.connect();
		CardPoller.reader = new BtMessageHandler(new Handler(Looper.getMainLooper()));
		CardPoller.reader.connected(socket, device);
		CardShadow.playReader(socket);
		sptcc.handler.sendEmptyMessage(0);
		shadowOf(Looper.getMainLooper()).idle();
		// Closed and cleared so that no reader is left in the shared static for later tests.
		CardPoller.closeReader();
		CardPoller.reader = null;
		// The log is the same row ten times because the jtk script gives one reply for every
		// record read.
		assertEquals("file:///android_asset/www/home.html?msg=nfc&nfc=" + CardShadow.JTK_INFO + "&nfcLog="
				+ CardShadow.JTK_LOG_ROW.repeat(10), shadowOf((SystemWebView) sptcc.findViewById(100)).getLastLoadedUrl());
	}
}
