/*
 * Sends a query keyed by login name and card alias and decodes up to five fixed-width history
 * records from the reply. getReq builds the 58-byte body plus reqPI, stores its CRC32 hex in
 * head.MacCode and prepends the length-sized header. setRsp copies the fixed fields, reads TotNum,
 * then slices that many 120-byte records starting at offset 190. The record getters read Jnl, so
 * they work only after setRsp.
 */
package com.jy.sptcc.nfc.protocol;

import com.jy.sptcc.nfc.codec.ByteUtils;
import com.jy.sptcc.nfc.codec.HexUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 交易查询请求
 * @ClassName: CVMMsg2333  
 * @Description: 交易查询请求
 */
public class CVMMsg2333 extends CVMMsg{
	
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
		public byte[]AliasCardNo;

		public CVMMsgReq()
		{
			this.CenterSequence=new byte[14];
			this.Transactiontype=new byte[4];
			this.LoginName=new byte[20];
			this.AliasCardNo=new byte[20];
		}

		public final byte[] getBytes()
		{
			return HexUtils.concat(new byte[][] {
	            this.CenterSequence,
	            this.Transactiontype,
	            this.LoginName,
	            this.AliasCardNo
	        });
		}

		/**
		 * params[0] needs at least 8 characters; its first eight plus six zeros make the 14-byte
		 * CenterSequence, and here Transactiontype comes from params[1] rather than a constant.
		 */
		public final void setBytes(final String... params) {
	        HexUtils.copyStringLeft(this.CenterSequence, params[0].substring(0, 8) + "000000");
	        HexUtils.copyStringLeft(this.Transactiontype, params[1]);
	        HexUtils.copyStringLeft(this.LoginName, params[2]);
	        HexUtils.copyStringLeft(this.AliasCardNo, params[3]);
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
		public byte[][]Jnl;
		public static final int JNL_LEN = 120;

		public CVMMsgRsp()
		{
			this.ResponseCode=new byte[2];
			this.Desc=new byte[40];
			this.Centdate=new byte[8];
			this.Cenctlseq=new byte[12];
			this.TotNum=new byte[12];
		}

		/**
		 * Parsing as a long strips leading zeros, e.g. "000000012345" → "12345"; text that is not
		 * a number is returned as is.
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
		 * totNum comes from the caller and is not capped here, so it must not exceed Jnl's length
		 * (getTotNum after setRsp); each record becomes six comma-joined fields ending in "|", and
		 * the whole string ends with "*end*".
		 */
		public final String getJnlToString(int totNum)
		{
			StringBuffer buffer = new StringBuffer();
			for(int i=0;i<totNum;i++)
			{
				// Hex-encoding and then decoding back to ASCII gives one character per byte of the
				// 120-byte record, which the slices at 14, 28, 36, 48 and 60 split.
				String decodeString = HexUtils.hexToAscii(HexUtils.toHex(this.Jnl[i]));
				buffer.append(decodeString.substring(0, 14)+","+decodeString.substring(14, 28)+","+decodeString.substring(28, 36)+","+decodeString.substring(36, 48)+","+decodeString.substring(48, 60)+","+decodeString.substring(60)).append("|");
			}
			return buffer.append("*end*").toString();
		}

		public final String[] getJnl(int i)
		{
			final String[] fields = new String[6];
			final String decodeString = HexUtils.hexToAscii(HexUtils.toHex(this.Jnl[i]));
			fields[0] = decodeString.substring(0, 14);
			fields[1] = decodeString.substring(14, 28);
			fields[2] = decodeString.substring(28, 36);
			fields[3] = decodeString.substring(36, 48);
			fields[4] = decodeString.substring(48, 60);
			fields[5] = decodeString.substring(60);
			return fields;
		}

		public final List getJnl()
		{
			final List<String[]> list = new ArrayList<String[]>();
			final int totNum = this.getTotNum();
			for (int i = 0; i < totNum; ++i) {
				list.add(this.getJnl(i));
			}
			return list;
		}

		public final String getResponseCode()
		{
			return new String(this.ResponseCode);
		}

		/**
		 * Caps the count at five, e.g. TotNum "000000000007" gives 5; non-digit text throws
		 * NumberFormatException, which setBytes does not catch.
		 */
		public final int getTotNum()
		{
			int tot = Integer.parseInt(new String(this.TotNum));
			return (tot <= 5) ? tot : 5;
		}

		public final void setBytes(byte[]bytes)
		{
			// 响应体各字段定长，从偏移116开始依次排列，流水记录从190开始
			HexUtils.copyBytes(this.ResponseCode, 0, bytes, 116, this.ResponseCode.length);
			HexUtils.copyBytes(this.Desc, 0, bytes, 118, this.Desc.length);
			HexUtils.copyBytes(this.Centdate, 0, bytes, 158, this.Centdate.length);
			HexUtils.copyBytes(this.Cenctlseq, 0, bytes, 166, this.Cenctlseq.length);
			HexUtils.copyBytes(this.TotNum, 0, bytes, 178, this.TotNum.length);
			// The capped count sizes Jnl, so at most five records (190 + 5*120 = 790 bytes) are
			// read even when TotNum is larger.
			final int totNum=this.getTotNum();
			this.Jnl=new byte[totNum][JNL_LEN];
			for (int i = 0; i < totNum; ++i) {
				HexUtils.copyBytes(this.Jnl[i], 0, bytes, i * JNL_LEN + 190, JNL_LEN);
			}
		}
	}
}
