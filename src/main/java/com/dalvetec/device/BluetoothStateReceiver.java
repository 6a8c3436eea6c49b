/*
 * Reacts to system Bluetooth broadcasts on behalf of the TransactionProcess passed in at
 * construction. An ACL disconnect marks that process as disconnected by writing its mState field,
 * but only when the static socket shared through TransactionProcess reports that it is no longer
 * connected. Adapter on/off transitions are only logged and change no state.
 */
package com.dalvetec.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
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
        if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED))
        {
            // ACL disconnects are broadcast for any remote device, so the socket check keeps an
            // unrelated disconnect from clearing the state while the shared link is still up.
            if (!TransactionProcess.mmSocket.isConnected()) {
                transactProcess.mState = TransactionProcess.STATE_DISCONNECTED;
            }
            Log.e("DalveTec Server", "mpos BT Disconnected");
        }
        if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED))
        {
            Log.e("DalveTec Server", "ACTION_STATE_CHANGED: " + action);
            // Integer.MIN_VALUE is the fallback when EXTRA_STATE is absent, which matches no case
            // and ends in the silent default branch.
            switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE))
            {
                default:
                    break;
                case BluetoothAdapter.STATE_OFF:
                    Log.e("DalveTec Server", "STATE_OFF BT CLOSE");
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                    Log.e("DalveTec Server", "STATE_TURNING_OFF BT CLOSING");
                    break;
                case BluetoothAdapter.STATE_ON:
                    Log.e("DalveTec Server", "STATE_ON BT OPEN");
                    break;
                case BluetoothAdapter.STATE_TURNING_ON:
                    Log.e("DalveTec Server", "STATE_TURNING_ON BT OPENING");
                    break;
            }
        }
    }
}
