/*
 * Opens an RFCOMM listening socket in its constructor, using the service's adapter and serial port
 * UUID, and closes it on cancel. A failed listen is logged and leaves the socket null, which
 * cancel tolerates.
 */
package com.jy.sptcc.nfc;

import android.bluetooth.BluetoothServerSocket;
import android.util.Log;

import java.io.IOException;

/**
 * The listening side of BtMessageHandler: an RFCOMM server socket on the serial port service,
 * closed by cancel().
 */
final class AcceptThread extends Thread
{
    private final BluetoothServerSocket serverSocket;

    AcceptThread(BtMessageHandler service)
    {
        // A temporary is needed because the final field must be assigned exactly once, after the
        // try.
        BluetoothServerSocket tmp = null;
        try
        {
            tmp = service.adapter.listenUsingRfcommWithServiceRecord("BluetoothChatService", BtMessageHandler.SERIAL_PORT_UUID);
        }
        catch(IOException e)
        {
            Log.e("BluetoothChatService", "listen() failed", e);
        }
        serverSocket = tmp;
    }

    public final void cancel()
    {
        try
        {
            if(serverSocket != null)
                serverSocket.close();
        }
        catch(IOException e)
        {
            Log.e("BluetoothChatService", "close() of server failed", e);
        }
    }
}
