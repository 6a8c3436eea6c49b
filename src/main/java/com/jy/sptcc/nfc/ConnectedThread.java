/*
 * Owns the streams of a connected Bluetooth socket and reads frames from them. Byte 2 of a frame
 * gives a length n, and the frame is complete once n+5 bytes have arrived. run() forwards each
 * frame to the Handler as message 2, while read() returns one frame directly; both consume the
 * same stream, so bytes taken by one are not seen by the other. On a read failure the owner drops
 * to state 1 and a toast goes out as message 5.
 */
package com.jy.sptcc.nfc;

import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class ConnectedThread extends Thread
{
    private final BluetoothSocket socket;
    private final InputStream inputStream;
    private final OutputStream outputStream;
    final BtMessageHandler service;

    public ConnectedThread(BtMessageHandler btmessagehandler, BluetoothSocket bluetoothsocket)
    {
        InputStream tmpin = null;
        OutputStream tmpout = null;
        service = btmessagehandler;
        Log.d("BluetoothChatService", "create ConnectedThread");
        socket = bluetoothsocket;

		try {
			tmpin = bluetoothsocket.getInputStream();
			tmpout = bluetoothsocket.getOutputStream();
		} catch (IOException e) {
			Log.e("BluetoothChatService", "temp sockets not created", e);
		}
        inputStream = tmpin;
        outputStream = tmpout;
    }

    /**
     * Each successful write is echoed to the Handler as message 3 with the written array. A failed
     * write is only logged and leaves the state unchanged.
     */
    public void write(byte data[])
    {      
            try
            {
                outputStream.write(data);
                service.handler.obtainMessage(3, -1, -1, data).sendToTarget();
            }
            catch(IOException e)
            {
                Log.e("BluetoothChatService", "Exception during write", e);     
            }
    }

    /**
     * Each read is capped at the space left in buffer, so the copy stays within its 1024 bytes. A
     * negative count means the stream ended; it becomes an IOException so the callers' disconnect
     * handling runs.
     */
    private int readChunk(byte[] tmp, byte[] buffer, int total) throws IOException
    {
        int count = inputStream.read(tmp, 0, Math.min(tmp.length, buffer.length - total));
        if (count < 0)
        {
            throw new IOException("end of stream");
        }
        System.arraycopy(tmp, 0, buffer, total, count);
        return count;
    }

    /**
     * Returns the 1024-byte buffer with the frame at its start. It returns null once the
     * connection is lost or three attempts give no bytes, with a 100 ms pause between attempts.
     */
    public byte[] read()
    {
        byte[] buffer;
        Log.i("BluetoothChatService", "BEGIN mConnectedThread read");
    	//レスポンスデータの読み込み
    	buffer = new byte[1024];
    	byte[] tmp = new byte[1024];
    	for (int i=3;i>0;i--) {
    		int total = 0;
    		int readCount;
    		try
            {
            	readCount = readChunk(tmp, buffer, total);
            	total += readCount;
            	// At least three bytes are needed before byte 2 can be read as the length. For
            	// example, a length byte of 0x10 makes the next loop wait for 21 bytes.
            	while (total < 3) {
            		readCount = readChunk(tmp, buffer, total);
            		total += readCount;
            	}
            	// byte 2 holds the length; a full frame is that length plus 5 bytes
            	while (total < (buffer[2] & 0xFF)+5) {
            		readCount = readChunk(tmp, buffer, total);
            		total += readCount;
            	}
            }
            catch(IOException e)
            {
                Log.e("BluetoothChatService", "disconnected", e);
                service.setState(1);
                Message msg = service.handler.obtainMessage(5);
                Bundle bundle = new Bundle();
                bundle.putString("toast", "Device connection was lost");
                msg.setData(bundle);
                service.handler.sendMessage(msg);
                break;
            }
    		if(total > 0){
    			Log.i("BluetoothChatService", "BEGIN mConnectedThread read-END");
    			return buffer;
    		}
    		try
    		{
    			Thread.sleep(100L);
    		}
    		catch(InterruptedException e)
			{
    			e.printStackTrace();
			}
    	}
        Log.i("BluetoothChatService", "BEGIN mConnectedThread read-END");
        return null;
    }

    public void cancel()
    {
        try
        {
            // Closing the socket makes a blocked read throw, which ends run() through its
            // disconnect branch.
            socket.close();
        }
        catch(IOException e)
        {
            Log.e("BluetoothChatService", "close() of connect socket failed", e);
        }
    }

    /**
     * Forwards frames as message 2 until the connection is lost. Each frame is sent in a buffer of
     * its own, and only its first arg1 bytes belong to the frame.
     */
    @Override
    public void run()
    {
        Log.i("BluetoothChatService", "BEGIN mConnectedThread run");

        byte[] buffer;

      buffer = new byte[1024];
      byte[] tmp = new byte[1024];
      int total = 0;
      while(true) {
    	  try
    		{
    			int read = readChunk(tmp, buffer, total);
    			total += read;
    			while (total < 3) {
    	    		read = readChunk(tmp, buffer, total);
    	    		total += read;
    	    	}
    	    	// byte 2 holds the length; a full frame is that length plus 5 bytes
    	    	while (total < (buffer[2] & 0xFF)+5) {
    	    		read = readChunk(tmp, buffer, total);
    	    		total += read;
    	    	}
    			service.handler.obtainMessage(2, total, -1, buffer).sendToTarget();
    			// A fresh buffer is allocated for each frame because the previous one now travels
    			// inside the message and is read on the Handler's thread.
    			buffer = new byte[1024];
    			total = 0;
    		}
    		catch(IOException e)
    		{
    			Log.e("BluetoothChatService", "disconnected", e);
                service.setState(1);
                Message msg = service.handler.obtainMessage(5);
                Bundle bundle = new Bundle();
                bundle.putString("toast", "Device connection was lost");
                msg.setData(bundle);
                service.handler.sendMessage(msg);
                break;
    		}
    	}
    }
}
