package com.cyrovo.sptcc.cordova;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

/**
 * The launcher: Cordova's activity showing the home page from res/xml/config.xml.
 */
public class Sptcc extends CordovaActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadUrl(launchUrl);
	}
}
