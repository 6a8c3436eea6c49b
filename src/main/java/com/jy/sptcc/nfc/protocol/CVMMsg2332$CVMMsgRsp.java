package com.jy.sptcc.nfc.protocol;

import com.jy.sptcc.nfc.codec.HexUtils;

/**
 * 圈存响应
 */
public final class CVMMsg2332$CVMMsgRsp{

	public byte[]ResponseCode;
	public byte[]HostTime;
	public byte[]AliasCardNo;
	public byte[]CmdMac;
	public byte[]ApplySequence;
	
	public CVMMsg2332$CVMMsgRsp()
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
