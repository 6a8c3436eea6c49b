package com.cyrovo.sptcc.cordova;

import android.app.Application;

/**
 * The application: the hub every screen reaches as {@code app}.
 */
public class MyApplication extends Application {
}
