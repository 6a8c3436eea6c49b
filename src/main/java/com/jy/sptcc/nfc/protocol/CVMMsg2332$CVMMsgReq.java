package com.jy.sptcc.nfc.protocol;

import com.jy.sptcc.nfc.codec.HexUtils;

/**
 * 圈存请求
 */
public final class CVMMsg2332$CVMMsgReq{	

	public byte[]CenterSequence;
	public byte[]Transactiontype;
	public byte[]AliasCardNo;
	public byte[]CardICType;
	public byte[]Random;
	
	public CVMMsg2332$CVMMsgReq()
	{
		this.CenterSequence=new byte[14];
		this.Transactiontype=new byte[4];
		this.AliasCardNo=new byte[20];
		this.CardICType=new byte[2];
		this.Random=new byte[8];
	}
	
	public final byte[] getBytes()
	{
		return HexUtils.concatAll(new byte[][] {
            this.CenterSequence,
            this.Transactiontype,
            this.AliasCardNo,
            this.CardICType,
            this.Random
        });
	}
	
	public final void setBytes(final String... params) {
        HexUtils.copyStringLeft(this.CenterSequence, params[0].substring(0, 8) + "000000");
        HexUtils.copyStringLeft(this.Transactiontype, "0000");
        HexUtils.copyStringLeft(this.AliasCardNo, params[1]);
        HexUtils.copyStringLeft(this.CardICType, "10");
        HexUtils.copyStringLeft(this.Random, params[2]);
	}
}
