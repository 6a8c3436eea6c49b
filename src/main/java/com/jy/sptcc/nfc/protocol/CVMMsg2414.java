/*
 * Frames a request in the same way as the other CVMMsg types, with a larger body and its own reply
 * layout. The caller fills reqBody via setBytes and fills reqPI, then calls getReq. getReq returns
 * the header plus the body, with a CRC32 of the body in head.MacCode and the total length in the
 * header. setRsp slices the reply into rspBody. There, only ResponseCode has a getter, and the
 * other fields are read directly as public arrays. The request and response classes are static
 * nested, so they can be created without an enclosing message.
 */
package com.jy.sptcc.nfc.protocol;

import com.jy.sptcc.nfc.codec.ByteUtils;
import com.jy.sptcc.nfc.codec.HexUtils;

public class CVMMsg2414 extends CVMMsg
{
	public CVMMsgHead head = new CVMMsgHead();
	public CVMMsgReq reqBody = new CVMMsgReq();
	public CVMMsgPhoneInfo reqPI = new CVMMsgPhoneInfo();
	public CVMMsgRsp rspBody = new CVMMsgRsp();
	  
	  @Override
	  public byte[] getReq()
	  {
	    // The CRC in the next step covers these joined bytes, so any later edit to reqBody or
	    // reqPI needs another getReq call.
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
	    // The header length is the joined body size plus PRE_HEADER_LEN. reqBody alone contributes
	    // 337 bytes, and reqPI adds the rest.
	    return HexUtils.concat(new byte[][] { this.head.getBytes(String.valueOf(reqBodys.length + PRE_HEADER_LEN)), reqBodys });
	  }
	  
	  @Override
	  public void setRsp(byte[] data)
	  {
	    this.rspBody.setBytes(data);
	  }

	  public static final class CVMMsgReq
	  {
	    // 14
		public byte[] CenterSequence = new byte[14];;//平台流水 
		// 4
		public byte[] Transactiontype = new byte[4];
		//20
		public byte[] AliasCardNo = new byte[20];
		//2
		public byte[] CardType = new byte[2];
		//6
		public byte[] CardCount = new byte[6];
		//14
		public byte[] ReloadTime = new byte[14];;
		//12
		public byte[] ReloadSequenceNo = new byte[12];
		//12
		public byte[] ReloadAmount = new byte[12];
		//12
		public byte[] CardBalance = new byte[12];
		//12
		public byte[] Forgiveamount = new byte[12];;
		//8
		public byte[] ValidTerm = new byte[8];
		//4
		public byte[] CityCode = new byte[4];
		//14 申请流水
		public byte[] ApplySequence = new byte[14];
		//2 写卡状态
		public byte[] WriteState = new byte[2];;
		//8
		public byte[] TAC = new byte[8];;
		//64
		public byte[] Block8 = new byte[64];;
		//8 MAC1
		public byte[] BlockMAC = new byte[8];;
		//16 密钥分散因子
		public byte[] KeyRandom = new byte[16];;
		//16 联机交易随机数
		public byte[] LineRandom = new byte[16];
		//8 
		public byte[] SaveOprId = new byte[8];;
		//8 
		public byte[] SavePosId = new byte[8];
		//6 
		public byte[] SaveCounter = new byte[6];
		//8 
		public byte[] SaveBalBef = new byte[8];;
		//8 
		public byte[] SaveTxnAmt = new byte[8];
		//14 
		public byte[] SaveDateTime = new byte[14];
		//1 
		public byte[] PIDtype = new byte[1];
		//20 
		public byte[] PID = new byte[20];;
		//2 
		public byte[] CardICType = new byte[2];
		//12 
		public byte[] Reserveddata = new byte[12];
		//2 
		public byte[] UnlockFlag = new byte[2];
		
	    /**
	     * setBytes never writes WriteState, BlockMAC or any field from SaveOprId through
	     * UnlockFlag other than CardICType. This ASCII '0' fill is therefore what those fields
	     * carry on the wire.
	     */
	    public CVMMsgReq()
	    {
	    	HexUtils.fillWithAsciiZero(this.WriteState);
	    	HexUtils.fillWithAsciiZero(this.BlockMAC);
	    	HexUtils.fillWithAsciiZero(this.SaveOprId);
	    	HexUtils.fillWithAsciiZero(this.SavePosId);
	    	HexUtils.fillWithAsciiZero(this.SaveCounter);
	    	HexUtils.fillWithAsciiZero(this.SaveBalBef);
	    	HexUtils.fillWithAsciiZero(this.SaveTxnAmt);
	    	HexUtils.fillWithAsciiZero(this.SaveDateTime);
	    	HexUtils.fillWithAsciiZero(this.PIDtype);
	    	HexUtils.fillWithAsciiZero(this.PID);
	    	HexUtils.fillWithAsciiZero(this.Reserveddata);
	    	HexUtils.fillWithAsciiZero(this.UnlockFlag);
	    }
	    
	    /**
	     * Fields go out in declaration order, 337 bytes in total. A new field must be added here
	     * as well as declared, at the position the receiver expects.
	     */
	    public final byte[] getBytes()
	    {
	      return HexUtils.concat(new byte[][] { this.CenterSequence, this.Transactiontype, this.AliasCardNo, this.CardType, this.CardCount, this.ReloadTime, this.ReloadSequenceNo, this.ReloadAmount, this.CardBalance, this.Forgiveamount, this.ValidTerm, this.CityCode, this.ApplySequence, this.WriteState, this.TAC, this.Block8, this.BlockMAC, this.KeyRandom, this.LineRandom, this.SaveOprId, this.SavePosId, this.SaveCounter, this.SaveBalBef, this.SaveTxnAmt, this.SaveDateTime, this.PIDtype, this.PID, this.CardICType, this.Reserveddata ,this.UnlockFlag});
	    }
	    
	    /**
	     * Uses indices 0 to 11 and maps the last three out of order: 9 goes to TAC, 10 to Block8
	     * and 11 to ApplySequence. gantrys[0] needs at least 8 characters, because its first 8 are
	     * padded with six '0' to fill the 14-byte CenterSequence.
	     */
	    public final void setBytes(String... gantrys)
	    {
	      HexUtils.copyStringLeft(this.CenterSequence, gantrys[0].substring(0, 8) + "000000");
	      HexUtils.copyStringLeft(this.Transactiontype, "0000");
	      HexUtils.copyStringLeft(this.AliasCardNo, gantrys[1]);
	      HexUtils.copyStringLeft(this.CardType, gantrys[2]);
	      HexUtils.copyStringLeft(this.CardCount, gantrys[3]);
	      HexUtils.copyStringLeft(this.ReloadTime, gantrys[0]);
	      HexUtils.copyStringLeft(this.ReloadSequenceNo, "0");
	      HexUtils.copyStringLeft(this.ReloadAmount, gantrys[4]);
	      HexUtils.copyStringLeft(this.CardBalance, gantrys[5]);
	      HexUtils.copyStringLeft(this.Forgiveamount, gantrys[6]);
	      HexUtils.copyStringLeft(this.ValidTerm, gantrys[7]);
	      HexUtils.copyStringLeft(this.CityCode, gantrys[8]);
	      HexUtils.copyStringLeft(this.ApplySequence, gantrys[11]);
	      HexUtils.copyStringLeft(this.TAC, gantrys[9]);
	      HexUtils.copyStringLeft(this.Block8, gantrys[10]);
	      HexUtils.copyStringLeft(this.CardICType, "10");
	      HexUtils.copyStringLeft(this.KeyRandom, "0");
	      HexUtils.copyStringLeft(this.LineRandom, "0");
	    }
	  }
	  
	  public static final class CVMMsgRsp
	  {
	    public byte[] ResponseCode = new byte[2];;//2
		public byte[] HostTime = new byte[14];;
		public byte[] AliasCardNo = new byte[20];;//20
		public byte[] CardCount = new byte[6];;//6
		public byte[] ReloadTime = new byte[14];
		public byte[] ReloadSequenceNo = new byte[12];
		public byte[] ReloadAmount = new byte[12];
		public byte[] AccountBalance = new byte[12];
		public byte[] TACCheck = new byte[12];
	    
	    public CVMMsgRsp()
	    {
	    }
	    
	    public final String getResponseCode()
	    {
	      return new String(this.ResponseCode);
	    }
	    
	    /**
	     * Each field starts where the previous one ends. ResponseCode is at 116, HostTime at 118,
	     * AliasCardNo at 132, CardCount at 152, ReloadTime at 158, ReloadSequenceNo at 172,
	     * ReloadAmount at 184, AccountBalance at 196, and TACCheck runs from 208 to 220.
	     */
	    public final void setBytes(byte[] data)
	    {
	      HexUtils.copyBytes(this.ResponseCode, 0, data, 116, this.ResponseCode.length);
	      HexUtils.copyBytes(this.HostTime, 0, data, 118, this.HostTime.length);
	      HexUtils.copyBytes(this.AliasCardNo, 0, data, 132, this.AliasCardNo.length);
	      HexUtils.copyBytes(this.CardCount, 0, data, 152, this.CardCount.length);
	      HexUtils.copyBytes(this.ReloadTime, 0, data, 158, this.ReloadTime.length);
	      HexUtils.copyBytes(this.ReloadSequenceNo, 0, data, 172, this.ReloadSequenceNo.length);
	      HexUtils.copyBytes(this.ReloadAmount, 0, data, 184, this.ReloadAmount.length);
	      HexUtils.copyBytes(this.AccountBalance, 0, data, 196, this.AccountBalance.length);
	      HexUtils.copyBytes(this.TACCheck, 0, data, 208, this.TACCheck.length);
	    }
	  }
}
