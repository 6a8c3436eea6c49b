/*
 * Keeps one Bluetooth link in state 0 after stop(), 1 after start() or a failure, and 3 once
 * connected(), and reports each change to the caller's Handler as message 1 with the new state in
 * arg1. ConnectThread ends in connected(), which installs a ConnectedThread and sends the device
 * name as message 4. Failures and lost links send a toast as message 5. All thread and state
 * fields are guarded by this object's monitor.
 */
package com.jy.sptcc.nfc;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.UUID;

public final class BtMessageHandler {

	private AcceptThread acceptThread;
	final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	final Handler handler;
	ConnectThread connectThread;
	private ConnectedThread connectedThread;
	int state = 0;
	/**
	 * Well-known Serial Port Profile UUID; ConnectThread opens its RFCOMM socket against it.
	 */
	static final UUID SERIAL_PORT_UUID = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");

	public BtMessageHandler(Handler handler) {
		this.handler = handler;
	}

	synchronized void setState(int newState) {
		Log.d("BluetoothChatService", "setState() " + this.state + " -> " + newState);
		this.state = newState;
		this.handler.obtainMessage(1, newState, -1).sendToTarget();
	}

	public final synchronized int getState() {
		return this.state;
	}

	/**
	 * Cancelling every existing thread first closes any older socket, so only the new
	 * ConnectedThread holds one when this returns.
	 */
	public final synchronized void connected(BluetoothSocket bluetoothsocket,
			BluetoothDevice bluetoothdevice) {
		Log.d("BluetoothChatService", "connected");
		if (this.connectThread != null) {
			this.connectThread.cancel();
			this.connectThread = null;
		}
		if (this.connectedThread != null) {
			this.connectedThread.cancel();
			this.connectedThread = null;
		}
		if (this.acceptThread != null) {
			this.acceptThread.cancel();
			this.acceptThread = null;
		}
		this.connectedThread = new ConnectedThread(this, bluetoothsocket);
		Message msg = this.handler.obtainMessage(4);
		Bundle bundle = new Bundle();
		bundle.putString("device_name", bluetoothdevice.getName());
		msg.setData(bundle);
		this.handler.sendMessage(msg);
		this.setState(3);
	}

	/**
	 * The thread is captured under the lock but written to outside it, so a blocking socket write
	 * does not hold the monitor. Outside state 3 the bytes are dropped silently.
	 */
	public final void write(byte[] out) {
		ConnectedThread connectedthread;
		synchronized (this) {
			if (this.state != 3) {
				return;
			}
			connectedthread = this.connectedThread;
		}
		connectedthread.write(out);
	}

	public final synchronized void start() {
		Log.d("BluetoothChatService", "start");
		if (this.connectThread != null) {
			this.connectThread.cancel();
			this.connectThread = null;
		}
		if (this.connectedThread != null) {
			this.connectedThread.cancel();
			this.connectedThread = null;
		}
		if (this.acceptThread == null) {
			this.acceptThread = new AcceptThread(this);
		}
		this.setState(1);
	}

	public final synchronized void stop() {
		Log.d("BluetoothChatService", "stop");
		if (this.connectThread != null) {
			this.connectThread.cancel();
			this.connectThread = null;
		}
		if (this.connectedThread != null) {
			this.connectedThread.cancel();
			this.connectedThread = null;
		}
		if (this.acceptThread != null) {
			this.acceptThread.cancel();
			this.acceptThread = null;
		}
		this.setState(0);
	}
	
	/**
	 * Same pattern as write(): returns null unless in state 3, otherwise one frame buffer from
	 * ConnectedThread.read().
	 */
	public final byte[] read() {
		ConnectedThread connectedthread;
		synchronized (this) {
			if (this.state != 3) {
				return null;
			}
			connectedthread = this.connectedThread;
		}
		return connectedthread.read();
	}
}
