package com.jy.sptcc.nfc.codec;

import java.util.Locale;

/**
 * Big-endian integers in byte arrays, hex text of a range, and amounts as text.
 */
public final class ByteUtils {
    private ByteUtils() {
    }

    /** The four bytes of i, most significant first. */
    public static byte[] intToBytes(int i) {
        return new byte[]{(byte) (i >>> 24), (byte) (i >>> 16), (byte) (i >>> 8), (byte) i};
    }

    /** The bytes read as one unsigned big-endian number (four at most fill the int). */
    public static int bytesToInt(byte... b) {
        return bytesToIntRange(b, 0, b.length);
    }

    public static int bytesToIntRange(byte[] b, int offset, int length) {
        int n = 0;
        for (int i = offset; i < offset + length; i++) {
            n = (n << 8) | (b[i] & 0xFF);
        }
        return n;
    }

    /** An amount in yuan with two decimals, e.g. 12.5f gives "12.50". */
    public static String formatFloat(float f) {
        return String.format(Locale.US, "%.2f", f);
    }

    public static String toHexRange(byte[] b, int offset, int length) {
        StringBuilder sb = new StringBuilder(length * 2);
        for (int i = offset; i < offset + length; i++) {
            sb.append(Character.forDigit((b[i] >> 4) & 0xF, 16)).append(Character.forDigit(b[i] & 0xF, 16));
        }
        return sb.toString();
    }
}
