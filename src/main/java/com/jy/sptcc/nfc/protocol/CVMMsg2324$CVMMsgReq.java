package com.jy.sptcc.nfc.protocol;

import com.jy.sptcc.nfc.codec.ByteUtils;
import com.jy.sptcc.nfc.codec.HexUtils;

public final class CVMMsg2324$CVMMsgReq {
	final CVMMsg2324 owner;
    public byte[] CenterSequence;
      public byte[] TransactionType;
      public byte[] PhoneNo;
      public byte[] Startdate;
      public byte[] Enddate;
      public byte[] Flag;
      public byte[] Note;



	
	public CVMMsg2324$CVMMsgReq(CVMMsg2324 outer)
	{
		owner = outer;
		CenterSequence = new byte[14];
		TransactionType = new byte[4];
		PhoneNo = new byte[20];
		Startdate = new byte[8];
		Enddate = new byte[8];
		Flag = new byte[2];
		Note = new byte[20];
		HexUtils.fillWithAsciiZero(CenterSequence);
		HexUtils.fillWithAsciiZero(TransactionType);
		HexUtils.fillWithAsciiZero(Startdate);
		HexUtils.fillWithAsciiZero(Enddate);
	}

	public byte[] getBytes()
	{
		return HexUtils.concatAll(new byte[][] {
			CenterSequence, TransactionType, PhoneNo, Startdate, Enddate, Flag, Note
		});
	}

	/**
	 * values needs two entries: the phone number and Flag. Startdate and Enddate stay ASCII zeros
	 * because nothing here sets them. The body is 76 bytes.
	 */
	public void setBytes(String... values)
	{
		HexUtils.copyStringLeft(CenterSequence, ByteUtils.formatDate("yyyyMMdd"));
		HexUtils.copyStringLeft(PhoneNo, values[0]);
		HexUtils.copyStringLeft(Flag, values[1]);
	}

}
