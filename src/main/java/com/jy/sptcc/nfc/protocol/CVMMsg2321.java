/*
 * Serializes a 122-byte CVMMsgReq body plus the phone-info block, stores a CRC32 of that body in
 * the head's MacCode, and prefixes the head built with the length. setRsp then fills CVMMsgRsp
 * from fixed reply offsets. getCmdMac turns part of the reply's CmdMac text into bytes through
 * HexUtils.parseHex.
 */
package com.jy.sptcc.nfc.protocol;

import com.jy.sptcc.nfc.codec.ByteUtils;
import com.jy.sptcc.nfc.codec.HexUtils;

public class CVMMsg2321 extends CVMMsg {

	public CVMMsgHead head = new CVMMsgHead();
	public CVMMsgReq reqBody = new CVMMsgReq();
	public CVMMsgPhoneInfo reqPI = new CVMMsgPhoneInfo();
	public CVMMsgRsp rspBody = new CVMMsgRsp();
	
	@Override
	public byte[] getReq() {
		byte[] body = HexUtils.concat(reqBody.getBytes(), reqPI.getBytes());
	try {
		// If the checksum throws, only the stack trace is printed and MacCode keeps its earlier
		// value.
		head.MacCode = HexUtils.doubleHexEncode(ByteUtils.intToBytes((int)CrcUtil.mkCrc32(body)));
	} catch (Exception e) {
		e.printStackTrace();
	}
		String len = String.valueOf(body.length + PRE_HEADER_LEN);
		return HexUtils.concat(head.getBytes(len),body);
	}

	@Override
	public void setRsp(byte[] data) {
		rspBody.setBytes(data);
	}
	
	

	public static final class CVMMsgReq {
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




		public CVMMsgReq()
		{
			// AliasCardNo, CityCode, TxnDateTime and CmdCode start as zero bytes rather than ASCII
			// zeros.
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
			HexUtils.fillWithAsciiZero(CenterSequence);
			HexUtils.fillWithAsciiZero(TransactionType);
			HexUtils.fillWithAsciiZero(CardType);
			HexUtils.fillWithAsciiZero(MacData);
			HexUtils.fillWithAsciiZero(MacRandom);
			HexUtils.fillWithAsciiZero(PosSeqNum);
		}

		public byte[] getBytes()
		{
			return HexUtils.concat(new byte[][] {
				CenterSequence, TransactionType, AliasCardNo, CardType, CityCode, 
				MacData, MacRandom, TxnDateTime, PosSeqNum, CmdCode
			});
		}

		public void setBytes(String... values)
		{
			// Needs six values, indexed 0-5. TxnDateTime gets a 14-character timestamp that
			// exactly fills its 14 bytes. PosSeqNum and TransactionType are never set here.
			HexUtils.copyStringLeft(CenterSequence, WSCMsg.getCurrentTimestamp("yyyyMMdd"));
			HexUtils.copyStringLeft(AliasCardNo, values[0]);
			HexUtils.copyStringRight(CardType, values[1]);
			HexUtils.copyStringRight(CityCode, values[2]);
			HexUtils.copyStringLeft(MacData, values[3]);
			HexUtils.copyStringLeft(MacRandom, values[4]);
			HexUtils.copyStringLeft(TxnDateTime, WSCMsg.getCurrentTimestamp("yyyyMMddHHmmss"));
			HexUtils.copyStringRight(CmdCode, values[5]);
		}

	}

	public static final class CVMMsgRsp {
	    public byte[] ApplySequence;
	      public byte[] AliasCardNo;
	      public byte[] BlackCardLevel;
	      public byte[] CmdMac;


		public byte[] ResponseCode;


		public CVMMsgRsp()
		{
			ResponseCode = new byte[2];
			AliasCardNo = new byte[20];
			CmdMac = new byte[18];
			BlackCardLevel = new byte[2];
			ApplySequence = new byte[14];
		}

		public byte[] getCmdMac()
		{
			// Only the first 16 of CmdMac's 18 bytes are used. They are read as text and passed to
			// HexUtils.parseHex, so the last two bytes never reach the result.
			byte hex[] = new byte[16];
			HexUtils.copyBytes(hex, 0, CmdMac, 0, 16);
			return HexUtils.parseHex(new String(hex));
		}

		public String getResponseCode()
		{
			return new String(ResponseCode);
		}

		public void setBytes(byte data[])
		{
			// Offsets are ResponseCode 116-117, AliasCardNo 118-137, CmdMac 138-155,
			// BlackCardLevel 156-157 and ApplySequence 158-171, so data needs at least 172 bytes.
			HexUtils.copyBytes(ResponseCode, 0, data, 116, ResponseCode.length);
			HexUtils.copyBytes(AliasCardNo, 0, data, 118, AliasCardNo.length);
			HexUtils.copyBytes(CmdMac, 0, data, 138, CmdMac.length);
			HexUtils.copyBytes(BlackCardLevel, 0, data, 156, BlackCardLevel.length);
			HexUtils.copyBytes(ApplySequence, 0, data, 158, ApplySequence.length);
		}

	}
}
