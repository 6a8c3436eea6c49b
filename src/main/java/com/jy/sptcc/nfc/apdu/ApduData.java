package com.jy.sptcc.nfc.apdu;

import android.annotation.SuppressLint;

import com.jy.sptcc.nfc.codec.ByteUtils;

@SuppressLint("NewApi")
public class ApduData {
	/**
	 * One zero byte, not zero length, so length() is 1 for instances built without data.
	 */
	public static final byte[] EMPTY_BYTES = new byte[1];
	protected byte[] data;

	protected ApduData() {
		data = EMPTY_BYTES;
	}

	/**
	 * Creates an APDU. If the data bytes is null set a default byte
	 * 
	 * @param bytes
	 *            The bytes, may be null
	 */
	protected ApduData(byte[] bytes) {
		// The given array is kept as is, not copied.
		data = bytes == null ? EMPTY_BYTES : bytes;
	}

	/**
	 * Gets the length of data bytes
	 * 
	 * @return The count of bytes
	 */
	public int length() {
		return this.data.length;
	}

	/**
	 * Gets the byte array of the request or response APDU
	 * 
	 * @return The bytes
	 */
	public byte[] getBytes() {
		// Returns the stored array itself, so changes by the caller show through.
		return this.data;
	}

	@Override
	/**
	 * to string
	 */
	public String toString() {
		// Renders every byte as hex, status bytes included for responses.
		return ByteUtils.toHexRange(this.data, 0, this.data.length);
	}
}
