/*
 * Builds a fixed-width ASCII request and reads a fixed-offset response for one message type.
 * getReq joins reqBody and reqPI into the body, stores a CRC32 of that body as hex in
 * head.MacCode, then prepends the header built for the total length. setRsp hands the whole reply
 * to rspBody.setBytes, which slices fields by absolute offset. Callers fill reqBody through
 * setBytes, and reqPI, before getReq, and read the rspBody getters only after setRsp.
 */
package com.jy.sptcc.nfc.protocol;

import com.jy.sptcc.nfc.codec.ByteUtils;
import com.jy.sptcc.nfc.codec.HexUtils;

import java.io.UnsupportedEncodingException;

/**
 * 圈存
 * @ClassName: CVMMsg2330  
 * @Description: 圈存
 */
public class CVMMsg2330 extends CVMMsg{

	/**
	 * getReq rewrites its MacCode on each call before serialising it, so the header tracks the
	 * most recent body built.
	 */
	public CVMMsgHead head = new CVMMsgHead();	
	public CVMMsgReq reqBody = new CVMMsgReq();
	public CVMMsgPhoneInfo reqPI = new CVMMsgPhoneInfo();
	public CVMMsgRsp rspBody = new CVMMsgRsp();
	
	@Override
	public byte[] getReq() {
		// Body order is reqBody then reqPI; the CRC and the length below both cover exactly these
		// bytes, so reordering them changes both.
		byte[] cosBody = HexUtils.concat(reqBody.getBytes(), reqPI.getBytes());
		try {
			// The CRC32 value is cast to int, keeping its low 32 bits, then turned into bytes and
			// hex-encoded; if any step throws, the trace is printed and MacCode keeps its earlier
			// value.
			head.MacCode = HexUtils.doubleHexEncode(ByteUtils.intToBytes((int) CrcUtil.mkCrc32(cosBody)));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The length is written as a decimal string: PRE_HEADER_LEN plus the body, where reqBody
		// with its constructor sizes contributes 204 bytes
		// (14+4+20+2+6+12+14+14+8+12+32+32+8+2+8+16).
		String totalLength = String.valueOf(PRE_HEADER_LEN + cosBody.length);
		byte[] reqBytes = HexUtils.concat(head.getBytes(totalLength), cosBody);
		return reqBytes;
	}	

	@Override
	public void setRsp(byte[] bytes) {
		// Offsets in rspBody are absolute within the full reply, so bytes must include the header;
		// Result ends at 180, the furthest byte read.
		rspBody.setBytes(bytes);
	}

	/**
	 * 圈存请求
	 */
	public static final class CVMMsgReq{

		public byte[]CenterSequence;
		public byte[]TransactionType;
		public byte[]AliasCardNo;
		public byte[]CardType;
		public byte[]CardCount;
		public byte[]CardBalance;
		public byte[]ApplySequence;
		public byte[]ReloadTime;
		public byte[]OriTxncode;
		public byte[]ReloadSequence;
		public byte[]TACData;
		public byte[]Block;
		public byte[]MAC1;
		public byte[]CardIcType;
		public byte[]MacBlockMAC;
		public byte[]LineRandom;

		/**
		 * The sizes fix the wire layout; AliasCardNo, ApplySequence, ReloadTime and OriTxncode are
		 * not ASCII-zero filled and stay zero bytes until setBytes writes them.
		 */
		public CVMMsgReq()
		{
			this.CenterSequence=new byte[14];
			this.TransactionType=new byte[4];
			this.AliasCardNo=new byte[20];
			this.CardType=new byte[2];
			this.CardCount=new byte[6];
			this.CardBalance=new byte[12];
			this.ApplySequence=new byte[14];
			this.ReloadTime=new byte[14];
			this.OriTxncode=new byte[8];
			this.ReloadSequence=new byte[12];
			this.TACData=new byte[32];
			this.Block=new byte[32];
			this.MAC1=new byte[8];
			this.CardIcType=new byte[2];
			this.MacBlockMAC=new byte[8];
			this.LineRandom=new byte[16];
			HexUtils.fillWithAsciiZero(this.CenterSequence);
			HexUtils.fillWithAsciiZero(this.TransactionType);
			HexUtils.fillWithAsciiZero(this.CardType);
			HexUtils.fillWithAsciiZero(this.CardCount);
			HexUtils.fillWithAsciiZero(this.CardBalance);
			HexUtils.fillWithAsciiZero(this.ReloadSequence);
			HexUtils.fillWithAsciiZero(this.TACData);
			HexUtils.fillWithAsciiZero(this.Block);
			HexUtils.fillWithAsciiZero(this.MAC1);
			HexUtils.fillWithAsciiZero(this.CardIcType);
			HexUtils.fillWithAsciiZero(this.MacBlockMAC);
			HexUtils.fillWithAsciiZero(this.LineRandom);
		}

		/**
		 * Reads only params[0] as a decimal long, renders it as lowercase hex and left-pads it to
		 * at least four characters, e.g. "300" → "12c" → "012c"; longer results are not cut, and a
		 * non-numeric value throws NumberFormatException.
		 */
		private String hexCounter(String...params){
			String preTAC=Long.toHexString(Long.parseLong(params[0]));
			while(preTAC.length()<4){
				preTAC="0"+preTAC;
			}
			return preTAC;
		}

		public final byte[] getBytes()
		{
			return HexUtils.concat(this.CenterSequence, this.TransactionType, this.AliasCardNo, this.CardType, this.CardCount, this.CardBalance, this.ApplySequence, this.ReloadTime, this.OriTxncode, this.ReloadSequence, this.TACData, this.Block, this.MAC1, this.CardIcType, this.MacBlockMAC, this.LineRandom);
		}

		/**
		 * Needs at least twelve params (indexes 0–11); CenterSequence gets the timestamp in
		 * yyyyMMdd form plus six zeros, 14 characters in all, and the three numeric counters use
		 * copyStringRight while the others use copyStringLeft.
		 */
		public final void setBytes(String...params)
		{
			HexUtils.copyStringLeft(this.CenterSequence, WSCMsg.getCurrentTimestamp("yyyyMMdd")+"000000");
			HexUtils.copyStringLeft(this.TransactionType, "0000");
			HexUtils.copyStringLeft(this.AliasCardNo, params[0]);
			HexUtils.copyStringRight(this.CardType, params[1]);
			HexUtils.copyStringRight(this.CardCount, params[2]);
			HexUtils.copyStringRight(this.CardBalance, params[3]);
			HexUtils.copyStringLeft(this.ApplySequence, params[4]);
			HexUtils.copyStringLeft(this.ReloadTime, params[5]);
			HexUtils.copyStringLeft(this.OriTxncode, params[6]);
			HexUtils.copyStringLeft(this.ReloadSequence, "0");
			// TACData packs the padded hex of params[7], followed by params[8] and params[9], into
			// its 32 bytes.
			HexUtils.copyStringLeft(this.TACData, (hexCounter(params[7])+params[8]+params[9]));
			HexUtils.copyStringLeft(this.Block, params[10]);
			HexUtils.copyStringLeft(this.MAC1, params[11]);
			HexUtils.copyStringLeft(this.CardIcType, "10");
			HexUtils.copyStringLeft(this.MacBlockMAC, "00");
			HexUtils.copyStringLeft(this.LineRandom, "0");
		}
	}

	/**
	 * 圈存响应
	 */
	public static final class CVMMsgRsp{

		public byte[]ResponseCode;
		public byte[]Desc;
		public byte[]Centdate;
		public byte[]Cenctlseq;
		public byte[]Result;

		public CVMMsgRsp()
		{
			this.ResponseCode=new byte[2];
			this.Desc=new byte[40];
			this.Centdate=new byte[8];
			this.Cenctlseq=new byte[12];
			this.Result=new byte[2];
		}

		public final String getCenctlseq()
		{
			return new String(Cenctlseq);
		}

		public final String getCentdate()
		{
			return new String(Centdate);
		}

		/**
		 * Decodes as GB2312 and trims the padding; returns null if that charset is unsupported.
		 */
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

		public final String getResponseCode()
		{
			return new String(ResponseCode);
		}

		public final String getResult()
		{
			return new String(Result);
		}

		public final void setBytes(byte[]bytes)
		{
			// 响应体各字段定长，从偏移116开始依次排列
			HexUtils.copyBytes(this.ResponseCode, 0, bytes, 116, this.ResponseCode.length);
			HexUtils.copyBytes(this.Desc, 0, bytes, 118, this.Desc.length);
			HexUtils.copyBytes(this.Centdate, 0, bytes, 158, this.Centdate.length);
			HexUtils.copyBytes(this.Cenctlseq, 0, bytes, 166, this.Cenctlseq.length);
			HexUtils.copyBytes(this.Result, 0, bytes, 178, this.Result.length);
		}
	}
}
