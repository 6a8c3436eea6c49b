/*
 * Frames another request/response pair with the same header and CRC32 steps as the other CVMMsg
 * types. The caller fills reqBody through setBytes and fills reqPI, then calls getReq, which
 * writes head.MacCode before building the header. setRsp copies fixed slices of the reply into
 * rspBody, whose ResponseCode and Result have string getters.
 */
package com.jy.sptcc.nfc.protocol;

import com.jy.sptcc.nfc.codec.ByteUtils;
import com.jy.sptcc.nfc.codec.HexUtils;

public class CVMMsg2416 extends CVMMsg
{
	
	public CVMMsgHead head = new CVMMsgHead();
	public CVMMsgReq reqBody = new CVMMsgReq();
	public CVMMsgPhoneInfo reqPI = new CVMMsgPhoneInfo();
	public CVMMsgRsp rspBody = new CVMMsgRsp();
	  
	  @Override
	  public byte[] getReq()
	  {
	    byte[] reqBodys = HexUtils.concat(new byte[][] { this.reqBody.getBytes(), this.reqPI.getBytes() });
	    try
	    {
	      // If this throws, the trace is printed and head.MacCode keeps its previous value.
	      this.head.MacCode = HexUtils.doubleHexEncode(ByteUtils.intToBytes((int)CrcUtil.mkCrc32(reqBodys)));
	    }
	    catch (Exception e)
	    {
	      e.printStackTrace();
	    }
	    // The header gets the joined body length plus PRE_HEADER_LEN. reqBody contributes 180
	    // bytes of that.
	    return HexUtils.concat(new byte[][] { this.head.getBytes(String.valueOf(reqBodys.length + PRE_HEADER_LEN)), reqBodys });
	  }
	  
	  @Override
	  public void setRsp(byte[] data)
	  {
	    this.rspBody.setBytes(data);
	  }

	  /**
	   * getBytes lays out 180 bytes in declaration order. CardBalance and ApplySequence come
	   * before ReloadTime, and there is no amount field.
	   */
	  public final class CVMMsgReq
	  {
	    public byte[] CenterSequence = new byte[14];//平台流水
		public byte[] TransactionType = new byte[4];
		public byte[] AliasCardNo = new byte[20];
		public byte[] CardType = new byte[2];
		public byte[] CardCount = new byte[6];
		public byte[] CardBalance = new byte[12];
		public byte[] ApplySequence = new byte[14];
		public byte[] ReloadTime = new byte[14];
		public byte[] OriTxncode = new byte[8];
		public byte[] ReloadSequence = new byte[12];
		public byte[] TAC = new byte[8];
		public byte[] Block = new byte[32];
		public byte[] MAC1 = new byte[8];
		public byte[] CardIcType = new byte[2];
		public byte[] MacBlockMAC = new byte[8];
		public byte[] LineRandom = new byte[16];
	    
	    
	    /**
	     * setBytes never writes TransactionType, ReloadSequence, MacBlockMAC or LineRandom, so
	     * they go out as ASCII '0'. AliasCardNo, ApplySequence, ReloadTime and OriTxncode are not
	     * pre-filled here and stay zero bytes until setBytes runs.
	     */
	    public CVMMsgReq()
	    {
	    	HexUtils.fillWithAsciiZero(this.CenterSequence);
	    	HexUtils.fillWithAsciiZero(this.TransactionType);
	    	HexUtils.fillWithAsciiZero(this.CardType);
	    	HexUtils.fillWithAsciiZero(this.CardCount);
	    	HexUtils.fillWithAsciiZero(this.CardBalance);
	    	HexUtils.fillWithAsciiZero(this.ReloadSequence);
	    	HexUtils.fillWithAsciiZero(this.TAC);
	    	HexUtils.fillWithAsciiZero(this.Block);
	    	HexUtils.fillWithAsciiZero(this.MAC1);
	    	HexUtils.fillWithAsciiZero(this.CardIcType);
	    	HexUtils.fillWithAsciiZero(this.MacBlockMAC);
	    	HexUtils.fillWithAsciiZero(this.LineRandom);

	    }
	    
	    public final byte[] getBytes()
	    {
	      return HexUtils.concat(new byte[][] { this.CenterSequence, this.TransactionType, this.AliasCardNo, 
	    		  this.CardType, this.CardCount, this.CardBalance, this.ApplySequence, this.ReloadTime, this.OriTxncode, 
	    		  this.ReloadSequence, this.TAC, this.Block, this.MAC1, this.CardIcType, this.MacBlockMAC, this.LineRandom});
	    }
	    
	    /**
	     * Needs at least 10 strings. Some fields use copyStringRight and others copyStringLeft;
	     * keep each field's choice when editing, since it decides where the value lands in its
	     * array.
	     */
	    public final void setBytes(String... gantrys)
	    {
	    	// Only an 8-character yyyyMMdd date is written into this 14-byte field, on top of the
	    	// constructor's ASCII '0' fill.
	    	HexUtils.copyStringLeft(this.CenterSequence, WSCMsg.getCurrentTimestamp("yyyyMMdd"));
	    	HexUtils.copyStringLeft(this.AliasCardNo, gantrys[0]);
	    	HexUtils.copyStringRight(this.CardType, gantrys[1]);
	    	HexUtils.copyStringRight(this.CardCount, gantrys[2]);
	    	HexUtils.copyStringRight(this.CardBalance, gantrys[3]);
	    	HexUtils.copyStringRight(this.TAC, gantrys[4]);
	    	HexUtils.copyStringLeft(this.Block, gantrys[5]);
	    	HexUtils.copyStringRight(this.MAC1, gantrys[6]);
	    	HexUtils.copyStringLeft(this.ApplySequence, gantrys[7]);
	    	HexUtils.copyStringLeft(this.ReloadTime, gantrys[8]);
	    	HexUtils.copyStringLeft(this.OriTxncode, gantrys[9]);
	    	HexUtils.copyStringRight(this.CardIcType, "10");
	    	
	    }
	  }
		  
	  public final class CVMMsgRsp
	  {
		public byte[] ResponseCode = new byte[2];;
		public byte[] Desc = new byte[40];;
		public byte[] Centdate = new byte[8];;
		public byte[] Cenctlseq = new byte[12];;
	    public byte[] Result = new byte[2];;
	    
	    public CVMMsgRsp()
	    {
	    }
	    
	    public final String getResponseCode()
	    {
	      return new String(this.ResponseCode);
	    }
	    
	    public final String getResult()
	    {
	      return new String(this.Result);
	    }
	    
	    /**
	     * The slices are contiguous. ResponseCode is at 116, Desc at 118 (40 bytes), Centdate at
	     * 158, Cenctlseq at 166, and Result runs from 178 to 180.
	     */
	    public final void setBytes(byte[] data)
	    {
	      HexUtils.copyBytes(this.ResponseCode, 0, data, 116, this.ResponseCode.length);
	      HexUtils.copyBytes(this.Desc, 0, data, 118, this.Desc.length);
	      HexUtils.copyBytes(this.Centdate, 0, data, 158, this.Centdate.length);
	      HexUtils.copyBytes(this.Cenctlseq, 0, data, 166, this.Cenctlseq.length);
	      HexUtils.copyBytes(this.Result, 0, data, 178, this.Result.length);
	    }
	  }
}
