/*
 * Hashes the text's UTF-8 bytes with MD5 and hex-encodes the 16-byte digest. Any checked exception
 * is rethrown as IllegalStateException.
 */
package com.cyrovo.sptcc.util;

import com.jy.sptcc.nfc.codec.HexUtils;

import java.security.MessageDigest;

/**
 * Message digest of a text, as the 32 hex digits of its MD5 (the width of the field it fills).
 */
public final class DigestUtil {
	private DigestUtil() {
	}

	public static String digest(String text) {
		try {
			return HexUtils.toHex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
