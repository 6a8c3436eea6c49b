/*
 * A dialog button listener that ignores which button was pressed. It starts an ACTION_VIEW intent
 * for a fixed app-store URI from the activity it was given, and the store app then shows the page.
 */
package com.cyrovo.sptcc.cordova;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * The "download" button of startLYK's dialog when the tourist-card app is not installed: opens that
 * app's page in the app store.
 */
final class DownloadAppListener implements android.content.DialogInterface.OnClickListener {
    final NotifyPlugin plugin;
    private final Activity context;

    DownloadAppListener(NotifyPlugin plugin, Activity context){
        this.plugin=plugin;
        this.context=context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.sctcd.nfc")));
    }
}
