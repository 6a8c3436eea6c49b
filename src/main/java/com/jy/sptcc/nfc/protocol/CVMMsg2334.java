/*
 * Sends a date-range query with paging values and decodes the history records returned. getReq
 * builds the 98-byte body plus reqPI, puts its CRC32 hex into head.MacCode and prepends the
 * length-sized header. setRsp reads the fixed fields from offset 116, then uses Cnum, not TotNum,
 * to decide how many 142-byte records to slice from offset 226. getJnl and getJnlToString read
 * Jnl, so they need setRsp first.
 */
package com.jy.sptcc.nfc.protocol;

import com.jy.sptcc.nfc.codec.ByteUtils;
import com.jy.sptcc.nfc.codec.HexUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 交易查询请求
 * @ClassName: CVMMsg2334  
 * @Description: 交易查询请求
 */
public class CVMMsg2334 extends CVMMsg{
	
	public CVMMsgHead head = new CVMMsgHead();	
	public CVMMsgReq reqBody = new CVMMsgReq();
	public CVMMsgPhoneInfo reqPI = new CVMMsgPhoneInfo();
	public CVMMsgRsp rspBody = new CVMMsgRsp();
	
	@Override
	public byte[] getReq() {
		byte[] cosBody = HexUtils.concat(reqBody.getBytes(), reqPI.getBytes());
		try {
			head.MacCode = HexUtils.doubleHexEncode(ByteUtils.intToBytes((int) CrcUtil.mkCrc32(cosBody)));
		} catch (Exception e) {
			e.printStackTrace();
		}

		String totalLength = String.valueOf(PRE_HEADER_LEN + cosBody.length);
		byte[] reqBytes = HexUtils.concat(head.getBytes(totalLength), cosBody);
		return reqBytes;
	}	
	
	@Override
	public void setRsp(byte[] bytes) {
		rspBody.setBytes(bytes);
	}

	/**
	 * 交易查询请求
	 */
	public static final class CVMMsgReq{	

		public byte[]CenterSequence;
		public byte[]Transactiontype;
		public byte[]LoginName;
		public byte[]StartDate;
		public byte[]EndDate;
		public byte[]StartNo;
		public byte[]MAXNo;
		public byte[]Note;

		public CVMMsgReq()
		{
			this.CenterSequence=new byte[14];
			this.Transactiontype=new byte[4];
			this.LoginName=new byte[20];
			this.StartDate=new byte[8];
			this.EndDate=new byte[8];
			this.StartNo=new byte[12];
			this.MAXNo=new byte[12];
			this.Note=new byte[20];
		}

		public final byte[] getBytes()
		{
			return HexUtils.concat(new byte[][] {
	            this.CenterSequence,
	            this.Transactiontype,
	            this.LoginName,
	            this.StartDate,
	            this.EndDate,
	            this.StartNo,
	            this.MAXNo,
	            this.Note
	        });
		}

		/**
		 * params[0] must have at least 8 characters; params[1] to params[5] fill LoginName, the
		 * two dates and the StartNo/MAXNo pair, while Transactiontype and Note are constants.
		 */
		public final void setBytes(final String... params) {
	        HexUtils.copyStringLeft(this.CenterSequence, params[0].substring(0, 8) + "000000");
	        HexUtils.copyStringLeft(this.Transactiontype, "0000");
	        HexUtils.copyStringLeft(this.LoginName, params[1]);
	        HexUtils.copyStringLeft(this.StartDate, params[2]);
	        HexUtils.copyStringLeft(this.EndDate, params[3]);
	        HexUtils.copyStringLeft(this.StartNo, params[4]);
	        HexUtils.copyStringLeft(this.MAXNo, params[5]);
	        HexUtils.copyStringLeft(this.Note, "00");
		}
	}

	/**
	 * 交易查询响应
	 */
	public static final class CVMMsgRsp{

		public byte[]ResponseCode;
		public byte[]Desc;
		public byte[]Centdate;
		public byte[]Cenctlseq;
		public byte[]TotNum;
		public byte[]Snum;
		public byte[]Cnum;
		public byte[]Qnum;
		public byte[][]Jnl;
		public static final int JNL_LEN = 142;

		public CVMMsgRsp()
		{
			this.ResponseCode=new byte[2];
			this.Desc=new byte[40];
			this.Centdate=new byte[8];
			this.Cenctlseq=new byte[12];
			this.TotNum=new byte[12];
			this.Snum=new byte[12];
			this.Cnum=new byte[12];
			this.Qnum=new byte[12];
		}

		/**
		 * The long parse drops leading zeros, e.g. "000000000042" → "42"; non-numeric text is
		 * returned unchanged.
		 */
		public final String getCenctlseq()
		{
			try{
				long result = Long.parseLong(new String(Cenctlseq));
				return result+"";
			}catch(Exception e){
				return new String(Cenctlseq);
			}
		}

		public final String getCentdate()
		{
			return new String(Centdate);
		}

		public final int getCnum()
		{
			return Integer.parseInt(new String(Cnum));
		}

		public final String getDesc()
		{
			String desc = null;
			try {
				desc = new String(Desc,"GB2312").trim();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return desc;
		}

		/**
		 * max is not checked here and must not exceed Cnum; fields 5 and 7 are trimmed as in
		 * getJnl(int), and each record ends in "|" before the closing "*end*".
		 */
		public final String getJnlToString(final int max)
		{
			final StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < max; ++i) {
				String decodeString = HexUtils.hexToAscii(HexUtils.toHex(this.Jnl[i]));
				buffer.append(decodeString.substring(0, 14) + "," + decodeString.substring(14, 30) + "," + decodeString.substring(30, 34) + "," + decodeString.substring(34, 46) + "," + decodeString.substring(46, 54) + "," + decodeString.substring(54, 74).trim() + "," + decodeString.substring(74, 78) + "," + decodeString.substring(78, 108).trim() + "," + decodeString.substring(108, 118) + "," + decodeString.substring(118)).append("|");
			}
			return buffer.append("*end*").toString();
		}


		/**
		 * The record is read back as ASCII, one character per byte, and cut into ten fields at 14,
		 * 30, 34, 46, 54, 74, 78, 108 and 118; the last field is the remaining 24 of the 142
		 * characters.
		 */
		public final String[] getJnl(final int i)
		{
			final String[] fields = new String[10];
			final String decodeString = HexUtils.hexToAscii(HexUtils.toHex(this.Jnl[i]));
			fields[0] = decodeString.substring(0, 14);
			fields[1] = decodeString.substring(14, 30);
			fields[2] = decodeString.substring(30, 34);
			fields[3] = decodeString.substring(34, 46);
			fields[4] = decodeString.substring(46, 54);
			fields[5] = decodeString.substring(54, 74).trim();
			fields[6] = decodeString.substring(74, 78);
			fields[7] = decodeString.substring(78, 108).trim();
			fields[8] = decodeString.substring(108, 118);
			fields[9] = decodeString.substring(118);
			return fields;
		}

		/**
		 * Uses Cnum, the count actually carried in this reply, so the list length matches Jnl.
		 */
		public final List getJnl()
		{
			final List<String[]> list = new ArrayList<String[]>();
			final int cnum = this.getCnum();
			for (int i = 0; i < cnum; ++i) {
				list.add(this.getJnl(i));
			}
			return list;
		}

		public final int getQnum()
		{
			return Integer.parseInt(new String(this.Qnum));
		}

		public final String getResponseCode()
		{
			return new String(this.ResponseCode);
		}

		public final int getSnum()
		{
			return Integer.parseInt(new String(this.Snum));
		}

		/**
		 * TotNum, Snum and Qnum are parsed only on demand; none of them affects how many records
		 * are read.
		 */
		public final int getTotNum()
		{
			return Integer.parseInt(new String(this.TotNum));
		}

		/**
		 * The offsets follow from the field widths: 116+2=118, +40=158, +8=166, +12=178, and the
		 * four 12-byte counters run from 178 to 226.
		 */
		public final void setBytes(final byte[] bytes)
		{
			// 响应体各字段定长，从偏移116开始依次排列，流水记录从226开始
			HexUtils.copyBytes(this.ResponseCode, 0, bytes, 116, this.ResponseCode.length);
			HexUtils.copyBytes(this.Desc, 0, bytes, 118, this.Desc.length);
			HexUtils.copyBytes(this.Centdate, 0, bytes, 158, this.Centdate.length);
			HexUtils.copyBytes(this.Cenctlseq, 0, bytes, 166, this.Cenctlseq.length);
			HexUtils.copyBytes(this.TotNum, 0, bytes, 178, this.TotNum.length);
			HexUtils.copyBytes(this.Snum, 0, bytes, 190, this.Snum.length);
			HexUtils.copyBytes(this.Cnum, 0, bytes, 202, this.Cnum.length);
			HexUtils.copyBytes(this.Qnum, 0, bytes, 214, this.Qnum.length);
			// Cnum is parsed before any record is copied; a non-digit value throws
			// NumberFormatException here.
			final int cnum = this.getCnum();
			// Rejects a count the buffer cannot hold: with a 510-byte reply, (510-226)/142 = 2, so
			// Cnum 2 passes and Cnum 3 throws before Jnl is allocated.
			if (cnum < 0 || cnum > (bytes.length - 226) / JNL_LEN) {
				throw new IllegalArgumentException("Cnum: " + cnum);
			}
			this.Jnl = new byte[cnum][JNL_LEN];
			for (int i = 0; i < cnum; ++i) {
				HexUtils.copyBytes(this.Jnl[i], 0, bytes, i * JNL_LEN + 226, JNL_LEN);
			}
		}
	}
}
