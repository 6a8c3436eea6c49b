/*
 * Builds a 48-byte request body from a date prefix, card alias and random value, and parses a
 * reply that carries a command MAC. getReq CRCs reqBody plus reqPI into head.MacCode and prepends
 * the header sized PRE_HEADER_LEN plus the body. setRsp slices the reply at absolute offsets from
 * 116, and getCmdMac converts the MAC from ASCII hex into raw bytes.
 */
package com.jy.sptcc.nfc.protocol;

import com.jy.sptcc.nfc.codec.ByteUtils;
import com.jy.sptcc.nfc.codec.HexUtils;

/**
 * 圈存请求
 * @ClassName: CVMMsg2332  
 * @Description: 圈存请求
 */
public class CVMMsg2332 extends CVMMsg{
	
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
	 * 圈存请求
	 */
	public static final class CVMMsgReq{	

		public byte[]CenterSequence;
		public byte[]Transactiontype;
		public byte[]AliasCardNo;
		public byte[]CardICType;
		public byte[]Random;

		/**
		 * The fields are left as zero bytes, not ASCII zeros, until setBytes fills them;
		 * 14+4+20+2+8 gives the 48-byte body.
		 */
		public CVMMsgReq()
		{
			this.CenterSequence=new byte[14];
			this.Transactiontype=new byte[4];
			this.AliasCardNo=new byte[20];
			this.CardICType=new byte[2];
			this.Random=new byte[8];
		}

		public final byte[] getBytes()
		{
			return HexUtils.concat(new byte[][] {
	            this.CenterSequence,
	            this.Transactiontype,
	            this.AliasCardNo,
	            this.CardICType,
	            this.Random
	        });
		}

		/**
		 * params[0] must have at least 8 characters, since only its first eight are kept and
		 * padded with six zeros to fill CenterSequence's 14; params[1] and params[2] go to
		 * AliasCardNo and Random.
		 */
		public final void setBytes(final String... params) {
	        HexUtils.copyStringLeft(this.CenterSequence, params[0].substring(0, 8) + "000000");
	        HexUtils.copyStringLeft(this.Transactiontype, "0000");
	        HexUtils.copyStringLeft(this.AliasCardNo, params[1]);
	        HexUtils.copyStringLeft(this.CardICType, "10");
	        HexUtils.copyStringLeft(this.Random, params[2]);
		}
	}

	/**
	 * 圈存响应
	 */
	public static final class CVMMsgRsp{

		public byte[]ResponseCode;
		public byte[]HostTime;
		public byte[]AliasCardNo;
		public byte[]CmdMac;
		public byte[]ApplySequence;

		public CVMMsgRsp()
		{
			this.ResponseCode=new byte[2];
			this.HostTime=new byte[14];
			this.AliasCardNo=new byte[20];
			this.CmdMac=new byte[8];
			this.ApplySequence=new byte[14];
		}

		public final String getAliasCardNo()
		{
			return new String(this.AliasCardNo);
		}

		/**
		 * Copies the 8 ASCII hex characters into a fresh array and parses them with
		 * HexUtils.parseHex, so callers get decoded bytes rather than the text.
		 */
		public final byte[] getCmdMac()
		{
			byte[] cmdByte = new byte[8];
			HexUtils.copyBytes(cmdByte, 0, this.CmdMac, 0, 8);
			return HexUtils.parseHex(new String(cmdByte));
		}

		public final String getHostTime()
		{
			return new String(this.HostTime);
		}

		public final String getResponseCode()
		{
			return new String(this.ResponseCode);
		}

		/**
		 * The layout ends at 174 (ApplySequence spans 160–173), so the reply needs at least 174
		 * bytes.
		 */
		public final void setBytes(byte[]bytes)
		{
			// 响应体各字段定长，从偏移116开始依次排列
			HexUtils.copyBytes(this.ResponseCode, 0, bytes, 116, this.ResponseCode.length);
			HexUtils.copyBytes(this.HostTime, 0, bytes, 118, this.HostTime.length);
			HexUtils.copyBytes(this.AliasCardNo, 0, bytes, 132, this.AliasCardNo.length);
			HexUtils.copyBytes(this.CmdMac, 0, bytes, 152, this.CmdMac.length);
			HexUtils.copyBytes(this.ApplySequence, 0, bytes, 160, this.ApplySequence.length);
		}
	}
}
