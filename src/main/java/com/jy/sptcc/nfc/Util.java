package com.jy.sptcc.nfc;

/**
 * Bit-string helpers for the card logs whose time is packed in bit fields.
 */
public final class Util {
    private Util() {
    }

    /** The bytes as a string of '0' and '1', eight per byte, most significant bit first. */
    public static String bytes2bits(byte... b) {
        StringBuilder sb = new StringBuilder(b.length * 8);
        for (byte x : b) {
            for (int i = 7; i >= 0; i--) {
                sb.append((x >> i) & 1);
            }
        }
        return sb.toString();
    }

    /** A string of '0' and '1' read as an unsigned binary number. */
    public static int bits2int(String bits) {
        return Integer.parseInt(bits, 2);
    }
}
