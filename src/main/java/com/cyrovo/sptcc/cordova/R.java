package com.cyrovo.sptcc.cordova;

public final class R {

}
