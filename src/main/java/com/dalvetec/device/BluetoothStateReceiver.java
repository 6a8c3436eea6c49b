package com.dalvetec.device;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class BluetoothStateReceiver extends BroadcastReceiver
{
    final TransactionProcess transactProcess;

    BluetoothStateReceiver(TransactionProcess process)
    {
        this.transactProcess = process;
    }

    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        Log.e("DalveTec Server", "BroadcastReceiver action: " + action);
        if (action.equals("android.bluetooth.device.action.ACL_DISCONNECTED"))
        {
            if (!TransactionProcess.mmSocket.isConnected()) {
                transactProcess.mState=3;
            }
            Log.e("DalveTec Server", "mpos BT Disconnected");
        }
        if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED))
        {
            Log.e("DalveTec Server", "ACTION_STATE_CHANGED: " + action);
            switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE))
            {
                default:
                    break;
                case 10:
                    Log.e("DalveTec Server", "STATE_OFF BT CLOSE");
                    break;
                case 13:
                    Log.e("DalveTec Server", "STATE_TURNING_OFF BT CLOSING");
                    break;
                case 12:
                    Log.e("DalveTec Server", "STATE_ON BT OPEN");
                    break;
                case 11:
                    Log.e("DalveTec Server", "STATE_TURNING_ON BT OPENING");
                    break;
            }
        }
    }
}
