/*
 * Turns posted Messages into calls on the static transactListener of TransactionProcess, on
 * whichever thread owns this Handler's looper.
 */
package com.dalvetec.device;

import android.os.Handler;
import android.os.Message;

class CallbackHandler extends Handler
{
    final TransactionProcess transactProcess;

    CallbackHandler(TransactionProcess process)
    {
        transactProcess = process;
    }

    @Override
    public void handleMessage(Message message)
    {
        try
        {
            // Every message waits 10 ms on the handler thread, which also delays the messages
            // queued behind it. An interrupt is only printed, and the message is still dispatched.
            Thread.sleep(10L);
        }
        catch (InterruptedException ex)
        {
            ex.printStackTrace();
        }
        switch (message.what)
        {
            case TransactionProcess.BT_CONNECT_FAIL:
                TransactionProcess.transactListener.onBluetoothConnectFail();
                break;
            case TransactionProcess.BT_CONNECTED:
                TransactionProcess.transactListener.onBluetoothConnected();
                break;
            // Other message codes are dropped without a callback.
            default:
                break;
        }
    }
}
