package com.cyrovo.sptcc.cordova;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

public class Consume extends HtmlT1Activity {
	private final String baseUrl = "file:///android_asset/consume/";
	private final String indexPage = "index.html";
	 
	/**
	 * Static, so the latest session id outlives this instance; a URI without an id sets it to
	 * null.
	 */
	static String sessionId = "";
	static String[] cardInfo = new String[3];

	@Override
	public final String getHomeUrl() {
		return baseUrl;
	}

	@Override
	public final boolean shouldOverrideUrl(String url) {
		Log.v("URL", ":"+url);
		if (url.startsWith("sptcc://")) {
			String jsCmd = url.substring("sptcc://".length());
			if ("reload".equals(jsCmd)) {
				webView.loadUrl(baseUrl + indexPage);
			} else if (jsCmd.startsWith("back")) {
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					finish();
				}
			} else if (jsCmd.startsWith("success")) {
				Log.v("success", ">>success");
				new ConsumeLoginThread(this).start();
			}
			return false;
		}
		return true;
	}
		
    @SuppressLint("HandlerLeak")
    final Handler handler = new ConsumeHandler(this);
    
    @Override
    public final Handler getHandler() {
    	return handler;
    }
	
	@Override
	public final Handler getTimerHandler() {
		return null;
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView.loadUrl(baseUrl + indexPage);
        onNewIntent(getIntent());
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        Uri data = intent.getData();
        String path = data.getPath();
        String q = data.getQuery();
        sessionId = data.getQueryParameter("id");
        Log.v("path", ">>" + path);
        Log.v("q", ">>" + q);
        Log.v("sessionId", ">>" + sessionId);
        new ConsumeOrderThread(this).start();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }
}
