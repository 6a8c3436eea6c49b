package com.jy.sptcc.nfc.protocol;

import com.jy.sptcc.nfc.codec.HexUtils;

public final class CVMMsg2321$CVMMsgRsp {
	final CVMMsg2321 owner;
    public byte[] ApplySequence;
      public byte[] AliasCardNo;
      public byte[] BlackCardLevel;
      public byte[] CmdMac;


	public byte[] ResponseCode;


	public CVMMsg2321$CVMMsgRsp(CVMMsg2321 outer)
	{
		owner = outer;
		ResponseCode = new byte[2];
		AliasCardNo = new byte[20];
		CmdMac = new byte[18];
		BlackCardLevel = new byte[2];
		ApplySequence = new byte[14];
	}

	/**
	 * CmdMac holds 18 bytes, but only the first 16 are read as a hex string. The last two are
	 * ignored.
	 */
	public byte[] getCmdMac()
	{
		byte hex[] = new byte[16];
		HexUtils.copyBytes(hex, 0, CmdMac, 0, 16);
		return HexUtils.parseHex(new String(hex));
	}

	public String getResponseCode()
	{
		return new String(ResponseCode);
	}

	/**
	 * The offsets run 116, 118, 138, 156, 158, and ApplySequence ends at 172. data must be at
	 * least 172 bytes long.
	 */
	public void setBytes(byte data[])
	{
		HexUtils.copyBytes(ResponseCode, 0, data, 116, ResponseCode.length);
		HexUtils.copyBytes(AliasCardNo, 0, data, 118, AliasCardNo.length);
		HexUtils.copyBytes(CmdMac, 0, data, 138, CmdMac.length);
		HexUtils.copyBytes(BlackCardLevel, 0, data, 156, BlackCardLevel.length);
		HexUtils.copyBytes(ApplySequence, 0, data, 158, ApplySequence.length);
	}

}
