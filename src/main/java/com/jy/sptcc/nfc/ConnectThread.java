/*
 * Makes one outgoing RFCOMM connection attempt to a device on its own thread and hands the outcome
 * back to BtMessageHandler. On success the socket goes to connected(). On failure a toast is sent
 * as message 5, the socket is closed and the handler is restarted through start().
 */
package com.jy.sptcc.nfc;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import java.io.IOException;

final class ConnectThread extends Thread
{
    private BluetoothSocket socket;
    private BluetoothDevice device;
    BtMessageHandler service;

    ConnectThread(BtMessageHandler service, BluetoothDevice device)
    {
        this.service = service;
        this.device = device;
        BluetoothSocket tmp = null;
        try
        {
            tmp = device.createRfcommSocketToServiceRecord(BtMessageHandler.SERIAL_PORT_UUID);
        }
        catch(IOException e)
        {
            Log.e("BluetoothChatService", "create() failed", e);
        }
        socket = tmp;
    }

    public final void cancel()
    {
        try
        {
            socket.close();
        }
        catch(IOException e)
        {
            Log.e("BluetoothChatService", "close() of connect socket failed", e);
        }
    }

    @Override
    public final void run()
    {
        Log.i("BluetoothChatService", "BEGIN mConnectThread");
        setName("ConnectThread");
        // Discovery is cancelled first because an ongoing scan slows down the connection attempt.
        service.adapter.cancelDiscovery();
        try
        {
            socket.connect();
        }
        catch(IOException e)
        {
            service.setState(1);//连接服务 失败
            Message msg = service.handler.obtainMessage(5);
            Bundle bundle = new Bundle();
            bundle.putString("toast", "Unable to connect device");
            msg.setData(bundle);
            service.handler.sendMessage(msg);
            e.printStackTrace();
            try
            {
                socket.close();
            }
            catch(IOException e2)
            {
                Log.e("BluetoothChatService", "unable to close() socket during connection failure", e2);
            }
            service.start();
            return;
        }
        // The field is cleared before connected() runs because connected() cancels any non-null
        // connectThread, and that would close the socket being handed over.
        synchronized(service)
        {
            service.connectThread = null;
        }
        service.connected(socket, device);
    }
}
