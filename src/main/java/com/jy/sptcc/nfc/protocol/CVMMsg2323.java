/*
 * getReq sends a 78-byte query body with a date-stamped CenterSequence and a phone number,
 * followed by the phone-info block, and puts a CRC32 of that body into the head's MacCode. setRsp
 * splits the reply into consecutive fixed-width fields from offset 116 through 585. getDesc and
 * getInfo decode the text fields as GBK and remove NUL padding.
 */
package com.jy.sptcc.nfc.protocol;

import com.jy.sptcc.nfc.codec.ByteUtils;
import com.jy.sptcc.nfc.codec.HexUtils;

import java.io.UnsupportedEncodingException;

public class CVMMsg2323 extends CVMMsg {

	public CVMMsgHead head = new CVMMsgHead();
	public CVMMsgReq reqBody = new CVMMsgReq();
	public CVMMsgPhoneInfo reqPI = new CVMMsgPhoneInfo();
	public CVMMsgRsp rspBody = new CVMMsgRsp();
	
	@Override
	public byte[] getReq() {
		byte[] body = HexUtils.concat(reqBody.getBytes(), reqPI.getBytes());
	try {
		// If the checksum throws, MacCode is left as it was and the error is only printed.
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
	      public byte[] PhoneNo;
	      public byte[] Note;




		public CVMMsgReq()
		{
			// CenterSequence and PhoneNo are not pre-filled, so any bytes setBytes does not cover
			// stay 0x00. TransactionType and Note stay ASCII zero because setBytes never writes
			// them.
			CenterSequence = new byte[14];
			TransactionType = new byte[4];
			PhoneNo = new byte[20];
			Note = new byte[40];
			HexUtils.fillWithAsciiZero(TransactionType);
			HexUtils.fillWithAsciiZero(Note);
		}

		public byte[] getBytes()
		{
			return HexUtils.concat(new byte[][] {
				CenterSequence, TransactionType, PhoneNo, Note
			});
		}

		public void setBytes(String... values)
		{
			// Only values[0] is used; calling with no values throws
			// ArrayIndexOutOfBoundsException.
			HexUtils.copyStringLeft(CenterSequence, WSCMsg.getCurrentTimestamp("yyyyMMdd"));
			HexUtils.copyStringLeft(PhoneNo, values[0]);
		}

	}

	public static final class CVMMsgRsp {
	    public byte[] IdentifyName;
	      public byte[] RptName;
	      public byte[] NOTE;
	      public byte[] IndentifyNo;
	      public byte[] Email;



		public byte[] ResponseCode;
		public byte[] Desc;
		public byte[] Centdate;
		public byte[] Cenctlseq;
		public byte[] UserId;
		public byte[] Sexy;
		public byte[] IndentifyType;
		public byte[] Addr;
		public byte[] FixTel;
		public byte[] ZipCode;
		public byte[] UserName;
		public byte[] RptTitle;

		public CVMMsgRsp()
		{
			ResponseCode = new byte[2];
			Desc = new byte[40];
			Centdate = new byte[8];
			Cenctlseq = new byte[12];
			UserId = new byte[20];
			Sexy = new byte[1];
			IndentifyType = new byte[1];
			IndentifyNo = new byte[20];
			Email = new byte[40];
			Addr = new byte[100];
			FixTel = new byte[20];
			ZipCode = new byte[6];
			IdentifyName = new byte[20];
			UserName = new byte[20];
			RptTitle = new byte[60];
			RptName = new byte[60];
			NOTE = new byte[40];
		}

		public String getDesc()
		{
			String desc = "";
			try {
				// A single zero byte decodes under GBK to U+0000, so the replace strips NUL
				// padding wherever it appears in the 40-byte field. If GBK is unavailable, the
				// trace is printed and an empty string is returned.
				byte zero[] = new byte[1];
				String nul = new String(zero, "GBK");
				desc = (new String(Desc, "GBK")).replace(nul, "");
			} catch(UnsupportedEncodingException e) {
				e.printStackTrace();
			} 
			return desc;
		}

		public String[] getInfo()
		{
			// Returns seven strings in this order: UserId, Sexy, IndentifyNo, Email, Addr,
			// ZipCode, IdentifyName. IndentifyType, FixTel, UserName, RptTitle, RptName and NOTE
			// are left out. If decoding throws partway, the remaining entries stay null.
			String info[] = new String[7];
			try {
				byte zero[] = new byte[1];
				String nul = new String(zero, "GBK");
				info[0] = (new String(UserId, "GBK")).replace(nul, "");
				info[1] = (new String(Sexy, "GBK")).replace(nul, "");
				info[2] = (new String(IndentifyNo, "GBK")).replace(nul, "");
				info[3] = (new String(Email, "GBK")).replace(nul, "");
				info[4] = (new String(Addr, "GBK")).replace(nul, "");
				info[5] = (new String(ZipCode, "GBK")).replace(nul, "");
				info[6] = (new String(IdentifyName, "GBK")).replace(nul, "");
			} catch(UnsupportedEncodingException e) {
				e.printStackTrace();
			} 
			return info;
		}

		public String getResponseCode()
		{
			return new String(ResponseCode);
		}

		public void setBytes(byte data[])
		{
			// Fields are packed back to back, so each offset is the previous offset plus that
			// field's width. For example, Addr at 260 with 100 bytes puts FixTel at 360. NOTE ends
			// at 585, so data needs at least 586 bytes.
			HexUtils.copyBytes(ResponseCode, 0, data, 116, ResponseCode.length);
			HexUtils.copyBytes(Desc, 0, data, 118, Desc.length);
			HexUtils.copyBytes(Centdate, 0, data, 158, Centdate.length);
			HexUtils.copyBytes(Cenctlseq, 0, data, 166, Cenctlseq.length);
			HexUtils.copyBytes(UserId, 0, data, 178, UserId.length);
			HexUtils.copyBytes(Sexy, 0, data, 198, Sexy.length);
			HexUtils.copyBytes(IndentifyType, 0, data, 199, IndentifyType.length);
			HexUtils.copyBytes(IndentifyNo, 0, data, 200, IndentifyNo.length);
			HexUtils.copyBytes(Email, 0, data, 220, Email.length);
			HexUtils.copyBytes(Addr, 0, data, 260, Addr.length);
			HexUtils.copyBytes(FixTel, 0, data, 360, FixTel.length);
			HexUtils.copyBytes(ZipCode, 0, data, 380, ZipCode.length);
			HexUtils.copyBytes(IdentifyName, 0, data, 386, IdentifyName.length);
			HexUtils.copyBytes(UserName, 0, data, 406, UserName.length);
			HexUtils.copyBytes(RptTitle, 0, data, 426, RptTitle.length);
			HexUtils.copyBytes(RptName, 0, data, 486, RptName.length);
			HexUtils.copyBytes(NOTE, 0, data, 546, NOTE.length);
		}

	}
}
