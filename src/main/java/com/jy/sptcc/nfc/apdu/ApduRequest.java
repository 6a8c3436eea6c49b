package com.jy.sptcc.nfc.apdu;

/**
 * An APDU request.
 */
public final class ApduRequest extends ApduData {
	/**
	 * Creates the APDU request
	 * 
	 * @param bytes
	 *            The input bytes
	 */
	public ApduRequest(byte[] bytes) {
		// A null input becomes ApduData.EMPTY_BYTES, a single zero byte.
		super(bytes);
	}

}
