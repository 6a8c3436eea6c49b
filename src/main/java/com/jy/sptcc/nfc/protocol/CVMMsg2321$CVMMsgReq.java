package com.jy.sptcc.nfc.protocol;

import com.jy.sptcc.nfc.codec.ByteUtils;
import com.jy.sptcc.nfc.codec.HexUtils;

public final class CVMMsg2321$CVMMsgReq {
	final CVMMsg2321 owner;
    public byte[] CenterSequence;
      public byte[] TransactionType;
      public byte[] AliasCardNo;
      public byte[] CardType;
      public byte[] CityCode;
      public byte[] MacData;
      public byte[] MacRandom;
      public byte[] TxnDateTime;
      public byte[] PosSeqNum;
      public byte[] CmdCode;



	
	public CVMMsg2321$CVMMsgReq(CVMMsg2321 outer)
	{
		owner = outer;
		CenterSequence = new byte[14];
		TransactionType = new byte[4];
		AliasCardNo = new byte[20];
		CardType = new byte[2];
		CityCode = new byte[4];
		MacData = new byte[32];
		MacRandom = new byte[16];
		TxnDateTime = new byte[14];
		PosSeqNum = new byte[12];
		CmdCode = new byte[4];
		// AliasCardNo, CityCode, TxnDateTime and CmdCode start as zero bytes. setBytes never
		// writes PosSeqNum, so it always stays ASCII zeros.
		HexUtils.fillWithAsciiZero(CenterSequence);
		HexUtils.fillWithAsciiZero(TransactionType);
		HexUtils.fillWithAsciiZero(CardType);
		HexUtils.fillWithAsciiZero(MacData);
		HexUtils.fillWithAsciiZero(MacRandom);
		HexUtils.fillWithAsciiZero(PosSeqNum);
	}

	/**
	 * The body is 14+4+20+2+4+32+16+14+12+4 = 122 bytes, in this order.
	 */
	public byte[] getBytes()
	{
		return HexUtils.concatAll(new byte[][] {
			CenterSequence, TransactionType, AliasCardNo, CardType, CityCode, 
			MacData, MacRandom, TxnDateTime, PosSeqNum, CmdCode
		});
	}

	/**
	 * values needs six entries (indices 0 to 5). CenterSequence and TxnDateTime come from the
	 * current clock, not from values.
	 */
	public void setBytes(String... values)
	{
		HexUtils.copyStringLeft(CenterSequence, ByteUtils.formatDate("yyyyMMdd"));
		HexUtils.copyStringLeft(AliasCardNo, values[0]);
		HexUtils.copyStringRight(CardType, values[1]);
		HexUtils.copyStringRight(CityCode, values[2]);
		HexUtils.copyStringLeft(MacData, values[3]);
		HexUtils.copyStringLeft(MacRandom, values[4]);
		HexUtils.copyStringLeft(TxnDateTime, ByteUtils.formatDate("yyyyMMddhhmmss"));
		HexUtils.copyStringRight(CmdCode, values[5]);
	}

}
