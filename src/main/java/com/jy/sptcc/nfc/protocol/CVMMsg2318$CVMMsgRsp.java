package com.jy.sptcc.nfc.protocol;

import com.jy.sptcc.nfc.codec.HexUtils;

public final class CVMMsg2318$CVMMsgRsp {
	final CVMMsg2318 owner;
    public byte[] Result;



	public byte[] ResponseCode;
	public byte[] Desc;
	public byte[] Centdate;
	public byte[] Cenctlseq;

	public CVMMsg2318$CVMMsgRsp(CVMMsg2318 outer)
	{
		owner = outer;
		ResponseCode = new byte[2];
		Desc = new byte[40];
		Centdate = new byte[8];
		Cenctlseq = new byte[12];
		Result = new byte[2];
	}

	public String getResponseCode()
	{
		return new String(ResponseCode);
	}

	public String getResult()
	{
		return new String(Result);
	}

	/**
	 * The fields sit back to back: 116+2=118, +40=158, +8=166, +12=178. data must reach byte 180.
	 */
	public void setBytes(byte data[])
	{
		HexUtils.copyBytes(ResponseCode, 0, data, 116, ResponseCode.length);
		HexUtils.copyBytes(Desc, 0, data, 118, Desc.length);
		HexUtils.copyBytes(Centdate, 0, data, 158, Centdate.length);
		HexUtils.copyBytes(Cenctlseq, 0, data, 166, Cenctlseq.length);
		HexUtils.copyBytes(Result, 0, data, 178, Result.length);
	}

}
