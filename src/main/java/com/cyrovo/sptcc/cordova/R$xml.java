package com.cyrovo.sptcc.cordova;

/**
 * XML resource ids under prefix 0x7f01, consecutive from 0x7f010000.
 */
public final class R$xml {
    public static final int config=0x7f010000;
    public static final int nfc_tech_filter=0x7f010001;
}
