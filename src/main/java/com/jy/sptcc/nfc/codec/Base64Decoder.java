package com.jy.sptcc.nfc.codec;

import android.util.Base64;

/**
 * Decodes the card host's reply body (Base64 text) into the response frame that setRsp reads.
 */
public final class Base64Decoder {
    private Base64Decoder() {
    }

    public static byte[] base64Decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
