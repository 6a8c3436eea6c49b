package com.jy.sptcc.nfc.codec;

import android.util.Base64;

/**
 * Turns a request frame (a message's getReq bytes) into the request text that ReportClient
 * posts to the card host: the frame in Base64.
 */
public final class HttpClient2 {
    private HttpClient2() {
    }

    public static String encode(byte[] frame) {
        return Base64.encodeToString(frame, Base64.NO_WRAP);
    }
}
