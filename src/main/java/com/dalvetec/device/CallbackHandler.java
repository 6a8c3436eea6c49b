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
            Thread.sleep(10L);
        }
        catch (InterruptedException ex)
        {
            ex.printStackTrace();
        }
        switch (message.what)
        {
            case 2:
                TransactionProcess.transactListener.onBluetoothConnectFail();
                break;
            case 1:
                TransactionProcess.transactListener.onBluetoothConnected();
                break;
            default:
                break;
        }
    }
}
