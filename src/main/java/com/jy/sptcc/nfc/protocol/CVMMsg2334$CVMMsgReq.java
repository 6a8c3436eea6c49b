package com.jy.sptcc.nfc.protocol;

import com.jy.sptcc.nfc.codec.HexUtils;

/**
 * 交易查询请求
 */
public final class CVMMsg2334$CVMMsgReq{	

	public byte[]CenterSequence;
	public byte[]Transactiontype;
	public byte[]LoginName;
	public byte[]StartDate;
	public byte[]EndDate;
	public byte[]StartNo;
	public byte[]MAXNo;
	public byte[]Note;
	
	public CVMMsg2334$CVMMsgReq()
	{
		this.CenterSequence=new byte[14];
		this.Transactiontype=new byte[4];
		this.LoginName=new byte[20];
		this.StartDate=new byte[8];
		this.EndDate=new byte[8];
		this.StartNo=new byte[12];
		this.MAXNo=new byte[12];
		this.Note=new byte[20];
	}
	
	public final byte[] getBytes()
	{
		return HexUtils.concatAll(new byte[][] {
            this.CenterSequence,
            this.Transactiontype,
            this.LoginName,
            this.StartDate,
            this.EndDate,
            this.StartNo,
            this.MAXNo,
            this.Note
        });
	}
	
	public final void setBytes(final String... params) {
        HexUtils.copyStringLeft(this.CenterSequence, params[0].substring(0, 8) + "000000");
        HexUtils.copyStringLeft(this.Transactiontype, "0000");
        HexUtils.copyStringLeft(this.LoginName, params[1]);
        HexUtils.copyStringLeft(this.StartDate, params[2]);
        HexUtils.copyStringLeft(this.EndDate, params[3]);
        HexUtils.copyStringLeft(this.StartNo, params[4]);
        HexUtils.copyStringLeft(this.MAXNo, params[5]);
        HexUtils.copyStringLeft(this.Note, "00");
	}
}
