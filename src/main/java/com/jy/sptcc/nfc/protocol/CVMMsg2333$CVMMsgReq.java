package com.jy.sptcc.nfc.protocol;

import com.jy.sptcc.nfc.codec.HexUtils;

/**
 * 交易查询请求
 */
public final class CVMMsg2333$CVMMsgReq{	

	public byte[]CenterSequence;
	public byte[]Transactiontype;
	public byte[]LoginName;
	public byte[]AliasCardNo;
	
	public CVMMsg2333$CVMMsgReq()
	{
		this.CenterSequence=new byte[14];
		this.Transactiontype=new byte[4];
		this.LoginName=new byte[20];
		this.AliasCardNo=new byte[20];
	}
	
	public final byte[] getBytes()
	{
		return HexUtils.concatAll(new byte[][] {
            this.CenterSequence,
            this.Transactiontype,
            this.LoginName,
            this.AliasCardNo
        });
	}
	
	public final void setBytes(final String... params) {
        HexUtils.copyStringLeft(this.CenterSequence, params[0].substring(0, 8) + "000000");
        HexUtils.copyStringLeft(this.Transactiontype, params[1]);
        HexUtils.copyStringLeft(this.LoginName, params[2]);
        HexUtils.copyStringLeft(this.AliasCardNo, params[3]);
	}
}
