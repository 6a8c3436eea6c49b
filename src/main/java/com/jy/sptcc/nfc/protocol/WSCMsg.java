/*
 * Defines the common shape of a protocol message: a 23-byte pre-header and a 64-byte phone header
 * held as fixed-size byte arrays, plus abstract hooks for building a request, parsing a response
 * and cleaning state. getHeadBytes and getPhoneHeadBytes pack those arrays at fixed offsets into
 * new buffers, while cleanHead and cleanPhoneHead pass the same arrays to HexUtils.clear.
 */
package com.jy.sptcc.nfc.protocol;

import com.jy.sptcc.nfc.codec.HexUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class WSCMsg {

	/**
	 * format must be a valid SimpleDateFormat pattern, or the constructor throws.
	 */
	public static String getCurrentTimestamp(String format){
		// A new formatter is built on each call, using the JVM default time zone and locale.
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		String dateString = formatter.format(currentTime);
		return dateString;
	}
	
	/**
	 * Sum of the eight pre-header field sizes, 23 bytes, matching the offsets used in
	 * getHeadBytes.
	 */
	public static int PREHEADERLEN = 4 + 4 + 4 + 7 + 1 + 1 + 1 + 1;
	/**
	 * 8+6+20+20+10 = 64 bytes, which is where appver ends in getPhoneHeadBytes (54+10).
	 */
	public static int PHONEHEADERLEN = 8 + 6 + 20 + 20 + 10;
	public byte[] messagenote = new byte[4]; 
	public byte[] transcode = new byte[4];
	public byte[] sessionseq = new byte[4];
	public byte[] transtime = new byte[7];
	public byte[] reqrspflag =  new byte[1];
	public byte[] compressflag =  new byte[1];
	public byte[] encflag =  new byte[1];
	public byte[] reserve =  new byte[1];
	
	public byte[] IMEI =  new byte[8];
	public byte[] PHONE = new byte[6];
	public byte[] Model = new byte[20];
	public byte[] OSVer =  new byte[20];
	public byte[] appver =  new byte[10];
	
	public static byte[] TERMID = new byte[] {-124,0x01,-107,-106,0x52,0x26};
	
	public abstract byte[] obj2req();
	public abstract void rsp2obj(byte[] inRspBytes);
	public abstract void clean();
	
	protected void cleanHead(){
		HexUtils.clear(messagenote);
		HexUtils.clear(transcode);
		HexUtils.clear(sessionseq);
		HexUtils.clear(transtime);
		HexUtils.clear(reqrspflag);
		HexUtils.clear(compressflag);
		HexUtils.clear(encflag);
		HexUtils.clear(reserve);
	}
	
	protected void cleanPhoneHead(){
		HexUtils.clear(IMEI);
		HexUtils.clear(PHONE);
		HexUtils.clear(Model);
		HexUtils.clear(OSVer);
		HexUtils.clear(appver);
	}
	
	public byte[] getHeadBytes(){
		// Each offset is the running sum of the earlier field sizes. For example, transtime starts
		// at 4+4+4=12 and ends at 19, where reqrspflag begins. Each field array must keep its
		// declared length, because the copy length comes from the array while the offsets are
		// fixed.
		byte[] headBytes = new byte[PREHEADERLEN];
		HexUtils.copyBytes(headBytes, 0, messagenote, 0, messagenote.length);
		HexUtils.copyBytes(headBytes, 4, transcode, 0, transcode.length);
		HexUtils.copyBytes(headBytes, 8, sessionseq, 0, sessionseq.length);
		HexUtils.copyBytes(headBytes, 12, transtime, 0, transtime.length);
		HexUtils.copyBytes(headBytes, 19, reqrspflag, 0, reqrspflag.length);
		HexUtils.copyBytes(headBytes, 20, compressflag, 0, compressflag.length);
		HexUtils.copyBytes(headBytes, 21, encflag, 0, encflag.length);
		HexUtils.copyBytes(headBytes, 22, reserve, 0, reserve.length);
		return  headBytes;
	}
	
	public byte[] getPhoneHeadBytes(){
		// The same layout rule applies here: Model starts at 8+6=14, OSVer at 14+20=34, and appver
		// at 54.
		byte[] phonehead = new byte[PHONEHEADERLEN];
		HexUtils.copyBytes(phonehead, 0, IMEI, 0, IMEI.length);
		HexUtils.copyBytes(phonehead, 8, PHONE, 0, PHONE.length);
		HexUtils.copyBytes(phonehead, 14, Model, 0, Model.length);
		HexUtils.copyBytes(phonehead, 34, OSVer, 0, OSVer.length);
		HexUtils.copyBytes(phonehead, 54, appver, 0, appver.length);
		return phonehead;
	}
	
}
