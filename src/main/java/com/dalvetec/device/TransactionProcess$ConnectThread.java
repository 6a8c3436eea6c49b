package com.dalvetec.device;

import android.bluetooth.BluetoothSocket;
import android.util.Log;

class TransactionProcess$ConnectThread extends Thread
{
    final TransactionProcess transactProcess;

    TransactionProcess$ConnectThread(TransactionProcess process)
    {
        super();
        this.transactProcess = process;
    }

    @Override
    public void run()
    {
        TransactionProcess.transactListener.onBluetoothBounding();

        this.transactProcess.mAdapter.cancelDiscovery();
        for (int i = 1; i < 2; i++)
        {
            if (!TransactionProcess.connectingFlag)
            {
                Log.e("DalveTec Server", "stop Bluetooth connect");
                this.transactProcess.mHandler.obtainMessage(2, 0, 0, Integer.valueOf(0)).sendToTarget();
                return;
            }
            try
            {
                Log.e("DalveTec Server", "Bluetooth Bounding");

                TransactionProcess.mmSocket = (BluetoothSocket)TransactionProcess.mdevice.getClass().getMethod("createRfcommSocket", new Class[] { Integer.TYPE }).invoke(TransactionProcess.mdevice, new Object[] { Integer.valueOf(i) });
                TransactionProcess.mmSocket.connect();

                TransactionProcess.mmInStream = TransactionProcess.mmSocket.getInputStream();
                TransactionProcess.mmOutStream = TransactionProcess.mmSocket.getOutputStream();
            }
            catch (Exception e)
            {
                Log.e("DalveTec Server", "connect fail Exception: " + e);
                try
                {
                    Thread.sleep(200L);
                }
                catch (InterruptedException interruptedException)
                {
                    Log.e("DalveTec Server", "disconnectBT sleep interrupt: " + interruptedException);
                    this.transactProcess.mHandler.obtainMessage(2, 0, 0, Integer.valueOf(0)).sendToTarget();
                    this.transactProcess.mConnectThread = null;
                    return;
                }
                Log.e("DalveTec Server", "port: " + i + " cannot connect mpos, next port to continue");
                continue;
            }
            this.transactProcess.mState=2;
            Log.e("DalveTec Server", "Bluetooth Bounded");
            this.transactProcess.mConnectThread = null;
            this.transactProcess.mHandler.obtainMessage(1, 0, 0, Integer.valueOf(0)).sendToTarget();
            return;
        }
        if (this.transactProcess.uuidConnect())
        {
            this.transactProcess.mState=2;
            Log.e("DalveTec Server", "Bluetooth Bounded");
            this.transactProcess.mConnectThread = null;
            this.transactProcess.mHandler.obtainMessage(1, 0, 0, Integer.valueOf(0)).sendToTarget();
        }
        else
        {
            TransactionProcess.mdevice = null;
            this.transactProcess.mHandler.obtainMessage(2, 0, 0, Integer.valueOf(0)).sendToTarget();
            Log.e("DalveTec Server", "Bluetooth Bounded fail");
            this.transactProcess.mConnectThread = null;
        }
    }
}
