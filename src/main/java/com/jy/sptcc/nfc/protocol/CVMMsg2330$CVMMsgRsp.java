package com.jy.sptcc.nfc.protocol;

import com.jy.sptcc.nfc.codec.HexUtils;

import java.io.UnsupportedEncodingException;

/**
 * 圈存响应
 */
public final class CVMMsg2330$CVMMsgRsp{
	
	final CVMMsg2330 this$0;
	public byte[]ResponseCode;
	public byte[]Desc;
	public byte[]Centdate;
	public byte[]Cenctlseq;
	public byte[]Result;
	
	public CVMMsg2330$CVMMsgRsp(CVMMsg2330 msg2330)
	{
		this.this$0=msg2330;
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
