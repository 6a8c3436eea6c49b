package com.cyrovo.sptcc.cordova;

/**
 * Empty: this package declares no attribute resource ids.
 */
public final class R$attr {
}
