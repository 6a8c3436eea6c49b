package com.dalvetec.device;

import android.util.Log;

class TransactionProcess$UPDATEThread extends Thread
{
    private static final String TAG = "DalveTec Server";

    final TransactionProcess process;
    String firmwareFile ;

    public TransactionProcess$UPDATEThread(TransactionProcess process, String firmwareFile )
    {
        super();
        this.process = process;
        Log.e(TAG,"create UPDATEThread");
        this.firmwareFile = firmwareFile;
    }

    @Override
    public void run()
    {
        process.updateDeviceFireware(firmwareFile);
        TransactionProcess.updateFirmwareThread = null;
    }
        
}
