/*
 * Base for the app's web-page activities. It builds the title, subtitle, progress bar and WebView
 * from R.layout.main, configures the WebView, and routes NFC tags back to the same activity.
 * Subclasses supply the home URL, URL handling and handlers through the abstract methods. onCreate
 * ends by passing the launch intent to onNewIntent, the same path later NFC intents take, and
 * subclasses such as Complaint read the card there.
 */
package com.cyrovo.sptcc.cordova;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jy.sptcc.nfc.NfcTechHelper;

public abstract class HtmlT1Activity extends Activity {
	protected PendingIntent nfcPendingIntent;
	protected NfcAdapter nfcAdapter;
	
	public TextView titleView = null;
	public TextView subtitleView = null;
	public ProgressBar progressBar = null;
	public WebView webView = null;
	public MyApplication app = null;

	protected abstract String getHomeUrl();
	protected abstract boolean shouldOverrideUrl(String url);
    public abstract Handler getHandler();
    public abstract Handler getTimerHandler();
	
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
 
        // The no-title feature must be requested before setContentView, or Android throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);
        app = (MyApplication) getApplication();
        
        titleView = findViewById(R.id.title);
        subtitleView = findViewById(R.id.subtitle);
        progressBar = findViewById(R.id.progress);
        webView = findViewById(R.id.webView);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);
        
        // One private app directory serves as the path for the web database, the geolocation
        // database and the app cache.
        String database = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
    	webView.getSettings().setDatabaseEnabled(true);
    	webView.getSettings().setDatabasePath(database);
    	webView.getSettings().setGeolocationDatabasePath(database);
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        
        // 5 * 1024 * 1024 caps the app cache at 5,242,880 bytes.
        webView.getSettings().setAppCacheMaxSize(5 * 1024 * 1024);
        webView.getSettings().setAppCachePath(database);
        webView.getSettings().setAppCacheEnabled(true);
        // These two setters exist only from Jelly Bean (API 16), hence the version check. With
        // both false, file URL pages may not read other file URLs or other origins.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
        }
        
        webView.setWebChromeClient(new HtmlProgressChromeClient(this));
        webView.setWebViewClient(new HtmlWebViewClient(this));
        webView.setOnKeyListener(new HtmlKeyListener(this));
  		webView.setOnLongClickListener(new HtmlLongClickListener(this));
        
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // Tag intents relaunch this concrete subclass with SINGLE_TOP, so a running instance
        // receives them in onNewIntent instead of a new one being created.
        nfcPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_UPDATE_CURRENT);
        onNewIntent(getIntent());
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Foreground dispatch is on only while the activity is resumed and is turned off in
        // onPause, as Android requires. nfcAdapter is null on devices without NFC.
        if (nfcAdapter != null)
        	nfcAdapter.enableForegroundDispatch(this, nfcPendingIntent, NfcTechHelper.techFilters, NfcTechHelper.techLists);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        if (nfcAdapter != null)
        	nfcAdapter.disableForegroundDispatch(this);
    }
}
