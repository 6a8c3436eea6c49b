package com.jy.sptcc.nfc.apdu;

import java.util.Arrays;

/**
 * Response data and status bytes from the IC chip.
 */
public final class ApduResponse extends ApduData {
  public static final byte[] EMPTY_DATA = new byte[0]; // Empty bytes
  
  /**
   * Default failure data. It is used when the input data is missing or too short. The status
   * bytes are 0x6F 0x00.
   */
  public static final byte[] FAILURE_DATA = new byte[] { 0x6F, 0x00 };

  /**
   * Creates APDU response. When input byte buffer is null or has fewer than two bytes it will set
   * the default error box. See {@link #FAILURE_DATA}.
   * 
   * @param response Response data.
   */
  public ApduResponse(byte[] response) {
    // Under two bytes there is no status word, so FAILURE_DATA is used. That makes isSuccess false
    // and length 0.
    super(response == null || response.length < 2 ? FAILURE_DATA : response);
  }

  /**
   * Checks whether the APDU execution was successful (status 9000).
   * 
   * @return True if the execution successful, otherwise false.
   */
  public final boolean isSuccess() {
    // The last two bytes form SW1 SW2. The short cast drops SW1's sign extension: {0x90, 0x00}
    // gives 0x9000, so true.
    return (short) (super.data[super.data.length-2]<<8|super.data[super.data.length-1]&0xFF)==(short) 0x9000;
  }

  /**
   * Gets the length response by ignoring 2 trailing status bytes.
   * 
   * @return Length of data excluded status bytes.
   */
  @Override
  public final int length() {
    // Excludes the status bytes, e.g. a 6-byte reply gives 4.
    return super.data.length - 2;
  }

  /**
   * Gets response's data bytes. If current execution is successful it removes 2 trailing meta
   * bytes. Otherwise it will return empty bytes.
   * 
   * @return APDU data bytes.
   */
  @Override
  public final byte[] getBytes() {
    // Returns a copy without the status bytes. A failed reply gives EMPTY_DATA even if data bytes
    // came back.
    return isSuccess() ? Arrays.copyOfRange(super.data, 0, super.data.length - 2) : EMPTY_DATA;
  }
}
