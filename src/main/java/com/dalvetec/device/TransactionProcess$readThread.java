package com.dalvetec.device;

import android.util.Log;

import java.io.IOException;

class TransactionProcess$readThread extends Thread
{
    private static final String TAG = "DalveTec Server";

    final TransactionProcess process;
    byte[] in;
    int length = 0;

    public TransactionProcess$readThread(TransactionProcess process, byte[] in, int length )
    {
        super();
        this.process = process;
        this.in = in;
        this.length = length;
    }

    @Override
    public void run()
    {
        int bytes=0;
        while( true )
        {      
            /* read Status */
            try {
                    Thread.sleep(1);
                	bytes = TransactionProcess.mmInStream.available();
            } catch (IOException e) {
                	Log.e(TAG, "Exception during InStream.available: ", e);
                	TransactionProcess.read_len = -1;

                	process.mState = 3;
                 	return;
            } catch (InterruptedException e) {
						  	TransactionProcess.read_len = -2;
                 	return;
            }
                    
            if( bytes > 0 ) break;
            else if( TransactionProcess.readStopFlag ) break;
        }
        
        if( bytes > 0 )
        {
            try {
                TransactionProcess.read_len = TransactionProcess.mmInStream.read(in, 0, length);
            } catch (IOException e) {
            	Log.e(TAG, "Exception during read: ", e);
				TransactionProcess.read_len = -1;
            	process.mState = 3;
            }
            
            Log.i(TAG,"read thread end");
        }
        else
        {
            Log.i(TAG,"read timeout, read thread stop, end");
        }

			return;
    }
}
