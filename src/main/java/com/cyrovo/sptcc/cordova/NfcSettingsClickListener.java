/*
 * Dialog click listener that opens the system screen for turning on NFC, whichever dialog button
 * was pressed.
 */
package com.cyrovo.sptcc.cordova;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

final class NfcSettingsClickListener  implements android.content.DialogInterface.OnClickListener {
    final NotifyPlugin plugin;
    private final Context context;
    
    NfcSettingsClickListener(NotifyPlugin plugin,Context context){
    	this.plugin=plugin;
    	this.context=context;
    }

    @SuppressLint("InlinedApi")
	@Override
    public final void onClick(DialogInterface dialog, int which) {
        // Wireless settings is the fallback below API 16 (Jelly Bean), where the dedicated NFC
        // settings action does not exist.
        Intent nfcSettings = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            nfcSettings = new Intent(Settings.ACTION_NFC_SETTINGS);
        }
        context.startActivity(nfcSettings);
    }
}
