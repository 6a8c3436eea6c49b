package com.jy.sptcc.nfc.protocol;

import com.jy.sptcc.nfc.codec.ByteUtils;
import com.jy.sptcc.nfc.codec.HexUtils;

/**
 * 圈存请求
 */
public final class CVMMsg2330$CVMMsgReq{
	
	final CVMMsg2330 this$0;
	public byte[]CenterSequence;
	public byte[]TransactionType;
	public byte[]AliasCardNo;
	public byte[]CardType;
	public byte[]CardCount;
	public byte[]CardBalance;
	public byte[]ApplySequence;
	public byte[]ReloadTime;
	public byte[]OriTxncode;
	public byte[]ReloadSequence;
	public byte[]TACData;
	public byte[]Block;
	public byte[]MAC1;
	public byte[]CardIcType;
	public byte[]MacBlockMAC;
	public byte[]LineRandom;
	
	public CVMMsg2330$CVMMsgReq(CVMMsg2330 msg2330)
	{
		this.this$0=msg2330;
		this.CenterSequence=new byte[14];
		this.TransactionType=new byte[4];
		this.AliasCardNo=new byte[20];
		this.CardType=new byte[2];
		this.CardCount=new byte[6];
		this.CardBalance=new byte[12];
		this.ApplySequence=new byte[14];
		this.ReloadTime=new byte[14];
		this.OriTxncode=new byte[8];
		this.ReloadSequence=new byte[12];
		this.TACData=new byte[32];
		this.Block=new byte[32];
		this.MAC1=new byte[8];
		this.CardIcType=new byte[2];
		this.MacBlockMAC=new byte[8];
		this.LineRandom=new byte[16];
		HexUtils.fillWithAsciiZero(this.CenterSequence);
		HexUtils.fillWithAsciiZero(this.TransactionType);
		HexUtils.fillWithAsciiZero(this.CardType);
		HexUtils.fillWithAsciiZero(this.CardCount);
		HexUtils.fillWithAsciiZero(this.CardBalance);
		HexUtils.fillWithAsciiZero(this.ReloadSequence);
		HexUtils.fillWithAsciiZero(this.TACData);
		HexUtils.fillWithAsciiZero(this.Block);
		HexUtils.fillWithAsciiZero(this.MAC1);
		HexUtils.fillWithAsciiZero(this.CardIcType);
		HexUtils.fillWithAsciiZero(this.MacBlockMAC);
		HexUtils.fillWithAsciiZero(this.LineRandom);
	}
	
	private String setTACData(String...params){
		String preTAC=Long.toHexString(Long.parseLong(params[0]));
		while(preTAC.length()<4){
			preTAC="0"+preTAC;
		}
		return preTAC;
	}
	
	public final byte[] getBytes()
	{
		return HexUtils.concatAll(this.CenterSequence, this.TransactionType, this.AliasCardNo, this.CardType, this.CardCount, this.CardBalance, this.ApplySequence, this.ReloadTime, this.OriTxncode, this.ReloadSequence, this.TACData, this.Block, this.MAC1, this.CardIcType, this.MacBlockMAC, this.LineRandom);
	}
	
	public final void setBytes(String...params)
	{
		HexUtils.copyStringLeft(this.CenterSequence, ByteUtils.formatDate("yyyyMMdd")+"000000");
		HexUtils.copyStringLeft(this.TransactionType, "0000");
		HexUtils.copyStringLeft(this.AliasCardNo, params[0]);
		HexUtils.copyStringRight(this.CardType, params[1]);
		HexUtils.copyStringRight(this.CardCount, params[2]);
		HexUtils.copyStringRight(this.CardBalance, params[3]);
		HexUtils.copyStringLeft(this.ApplySequence, params[4]);
		HexUtils.copyStringLeft(this.ReloadTime, params[5]);
		HexUtils.copyStringLeft(this.OriTxncode, params[6]);
		HexUtils.copyStringLeft(this.ReloadSequence, "0");
		HexUtils.copyStringLeft(this.TACData, (setTACData(params[7])+params[8]+params[9]));
		HexUtils.copyStringLeft(this.Block, params[10]);
		HexUtils.copyStringLeft(this.MAC1, params[11]);
		HexUtils.copyStringLeft(this.CardIcType, "10");
		HexUtils.copyStringLeft(this.MacBlockMAC, "00");
		HexUtils.copyStringLeft(this.LineRandom, "0");
	}
}
