/*
 * Checksum helpers: a bitwise CRC-16 with polynomial 0x1021 and an inverted result, plus CRC32
 * through java.util.zip returned as a number or as hex text. The message classes use
 * mkCrc32(byte[]) for their MacCode.
 */
package com.jy.sptcc.nfc.protocol;

public class CrcUtil {

	/**
	 * crc16校验
	 * 
	 * @param message
	 *            需要校验的数据
	 * @return crc16校验值（取反后的低16位）
	 */
	public static final int evalCRC16(byte[] message) {
		int crc = 0xFFFF;
		int polynomial = 0x1021;
		for (int i = 0; i < message.length; i++) {
			// A negative byte sign-extends and sets bits above 15. Only bit 15 is tested and
			// shifts never move high bits down, so the final mask removes them.
			crc ^= message[i] << 8;
			for (int j = 0; j < 8; j++) {
				if ((crc & 0x8000) != 0) {
					crc = ((crc << 1) ^ polynomial);
				} else {
					crc <<= 1;
				}
			}
		}
		crc &= 0xffff;
		// Empty input skips the loop and returns 0xFFFF ^ 0xFFFF = 0.
		crc ^= 0xffff;
		return crc;
	}
	
	public static long mkCrc32( byte[] bytes )
	{
		java.util.zip.CRC32 crc = new java.util.zip.CRC32();
		crc.update( bytes );
		return crc.getValue();
	}
	
	public static String mkCrc32( String content )
	{
		java.util.zip.CRC32 crc = new java.util.zip.CRC32();
		crc.update( content.getBytes() );
		// getBytes uses the platform default charset. Long.toHexString drops leading zeros, so a
		// CRC of 0x0000ABCD gives "abcd", which is shorter than 8 characters.
		return Long.toHexString( crc.getValue() );
	}
}
