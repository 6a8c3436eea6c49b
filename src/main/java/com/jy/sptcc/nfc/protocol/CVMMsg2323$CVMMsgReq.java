package com.jy.sptcc.nfc.protocol;

import com.jy.sptcc.nfc.codec.ByteUtils;
import com.jy.sptcc.nfc.codec.HexUtils;

public final class CVMMsg2323$CVMMsgReq {
	final CVMMsg2323 owner;
    public byte[] CenterSequence;
      public byte[] TransactionType;
      public byte[] PhoneNo;
      public byte[] Note;



	
	public CVMMsg2323$CVMMsgReq(CVMMsg2323 outer)
	{
		owner = outer;
		CenterSequence = new byte[14];
		TransactionType = new byte[4];
		PhoneNo = new byte[20];
		Note = new byte[40];
		HexUtils.fillWithAsciiZero(TransactionType);
		HexUtils.fillWithAsciiZero(Note);
	}

	public byte[] getBytes()
	{
		return HexUtils.concatAll(new byte[][] {
			CenterSequence, TransactionType, PhoneNo, Note
		});
	}

	/**
	 * Only values[0] is read, and it goes into PhoneNo. The body is 14+4+20+40 = 78 bytes.
	 */
	public void setBytes(String... values)
	{
		HexUtils.copyStringLeft(CenterSequence, ByteUtils.formatDate("yyyyMMdd"));
		HexUtils.copyStringLeft(PhoneNo, values[0]);
	}

}
