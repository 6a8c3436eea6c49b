/*
 * getReq builds a 76-byte query body with a phone number, a date range and a flag, appends the
 * phone-info block, stores a CRC32 of the body in the head, and prints the resulting length.
 * setRsp reads the reply header fields and a record count, then slices out up to five 176-byte
 * journal records that follow the count. getJnl splits each record into eight GBK strings. It
 * needs setRsp to have run first, because Jnl is only allocated there.
 */
package com.jy.sptcc.nfc.protocol;

import com.jy.sptcc.nfc.codec.ByteUtils;
import com.jy.sptcc.nfc.codec.HexUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class CVMMsg2324 extends CVMMsg {

	public CVMMsgHead head = new CVMMsgHead();
	public CVMMsgReq reqBody = new CVMMsgReq();
	public CVMMsgPhoneInfo reqPI = new CVMMsgPhoneInfo();
	public CVMMsgRsp rspBody = new CVMMsgRsp();
	
	@Override
	public byte[] getReq() {
		byte[] body = HexUtils.concat(reqBody.getBytes(), reqPI.getBytes());
	try {
		// If the checksum throws, MacCode keeps its earlier value and the request is still
		// assembled.
		head.MacCode = HexUtils.doubleHexEncode(ByteUtils.intToBytes((int)CrcUtil.mkCrc32(body)));
	} catch (Exception e) {
		e.printStackTrace();
	}
		String len = String.valueOf(body.length + PRE_HEADER_LEN);
		// Prints the decimal length string passed to the head to standard output on every call.
		System.out.println(this.getClass().getSimpleName()+" req len:"+len);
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
	      public byte[] Startdate;
	      public byte[] Enddate;
	      public byte[] Flag;
	      public byte[] Note;




		public CVMMsgReq()
		{
			CenterSequence = new byte[14];
			TransactionType = new byte[4];
			PhoneNo = new byte[20];
			Startdate = new byte[8];
			Enddate = new byte[8];
			Flag = new byte[2];
			Note = new byte[20];
			// PhoneNo, Flag and Note start as zero bytes. Startdate and Enddate stay ASCII zero
			// because setBytes never writes them.
			HexUtils.fillWithAsciiZero(CenterSequence);
			HexUtils.fillWithAsciiZero(TransactionType);
			HexUtils.fillWithAsciiZero(Startdate);
			HexUtils.fillWithAsciiZero(Enddate);
		}

		public byte[] getBytes()
		{
			return HexUtils.concat(new byte[][] {
				CenterSequence, TransactionType, PhoneNo, Startdate, Enddate, Flag, Note
			});
		}

		public void setBytes(String... values)
		{
			// Needs two values: values[0] for PhoneNo and values[1] for Flag.
			HexUtils.copyStringLeft(CenterSequence, WSCMsg.getCurrentTimestamp("yyyyMMdd"));
			HexUtils.copyStringLeft(PhoneNo, values[0]);
			HexUtils.copyStringLeft(Flag, values[1]);
		}

	}

	public static final class CVMMsgRsp {
	    public byte[][] Jnl;
		public byte[] ResponseCode;
		public byte[] Desc;
		public byte[] Centdate;
		public byte[] Cenctlseq;
		public byte[] TotNum;

		/**
		 * Each record is 10+12+2+2+60+2+8+80 = 176 bytes.
		 */
		public static final int JNL_LEN = 176;

		public CVMMsgRsp()
		{
			ResponseCode = new byte[2];
			Desc = new byte[40];
			Centdate = new byte[8];
			Cenctlseq = new byte[12];
			TotNum = new byte[12];
		}

		public List getJnl()
			throws UnsupportedEncodingException
		{
			// The list length comes from getTotNum, so it holds at most five entries. Each entry
			// is the String[] returned by getJnl(int).
			List list = new ArrayList();
			int k = getTotNum();
			for(int i = 0; i < k; i++)
				list.add(getJnl(i));

			return list;
		}

		public String[] getJnl(int i)
			throws UnsupportedEncodingException
		{
			// Field offsets within a record are 0, 10, 22, 24, 26, 86, 88 and 96, each the running
			// sum of the earlier widths. Only the 60-byte field is trimmed, and only the last
			// 80-byte field has NUL characters removed. Throws NullPointerException before
			// setBytes has run, and ArrayIndexOutOfBoundsException for i outside 0 to
			// getTotNum()-1.
			byte zero[] = new byte[1];
			String nul = new String(zero, "GBK");
			byte buf0[] = new byte[10];
			byte buf1[] = new byte[12];
			byte buf2[] = new byte[2];
			byte buf3[] = new byte[2];
			byte buf4[] = new byte[60];
			byte buf5[] = new byte[2];
			byte buf6[] = new byte[8];
			byte buf7[] = new byte[80];
			System.arraycopy(Jnl[i], 0, buf0, 0, buf0.length);
			System.arraycopy(Jnl[i], buf0.length, buf1, 0, buf1.length);
			System.arraycopy(Jnl[i], buf0.length + buf1.length, buf2, 0, buf2.length);
			System.arraycopy(Jnl[i], buf0.length + buf1.length + buf2.length, buf3, 0, buf3.length);
			System.arraycopy(Jnl[i], buf0.length + buf1.length + buf2.length + buf3.length, buf4, 0, buf4.length);
			System.arraycopy(Jnl[i], buf0.length + buf1.length + buf2.length + buf3.length + buf4.length, buf5, 0, buf5.length);
			System.arraycopy(Jnl[i], buf0.length + buf1.length + buf2.length + buf3.length + buf4.length + buf5.length, buf6, 0, buf6.length);
			System.arraycopy(Jnl[i], buf0.length + buf1.length + buf2.length + buf3.length + buf4.length + buf5.length + buf6.length, buf7, 0, buf7.length);
			String fields[] = {
				new String(buf0, "GBK"), new String(buf1, "GBK"), new String(buf2, "GBK"), new String(buf3, "GBK"), (new String(buf4, "GBK")).trim(), new String(buf5, "GBK"), new String(buf6, "GBK"), (new String(buf7, "GBK")).replace(nul, "")
			};
			return fields;
		}

		public String getResponseCode()
		{
			return new String(ResponseCode);
		}

		// 记录条数 最多5条
		public int getTotNum()
		{
			// TotNum is parsed twice as a decimal integer. Text that is not a plain number, such
			// as spaces or zero bytes, throws NumberFormatException. A negative count passes the
			// cap unchanged and then makes the Jnl allocation in setBytes throw
			// NegativeArraySizeException.
			return Integer.parseInt(new String(TotNum)) <= 5 ? Integer.parseInt(new String(TotNum)) : 5;
		}

		public void setBytes(byte data[])
		{
			// Reply fields start at offset 116, as in the other messages, and TotNum occupies
			// bytes 178-189.
			HexUtils.copyBytes(ResponseCode, 0, data, 116, ResponseCode.length);
			HexUtils.copyBytes(Desc, 0, data, 118, Desc.length);
			HexUtils.copyBytes(Centdate, 0, data, 158, Centdate.length);
			HexUtils.copyBytes(Cenctlseq, 0, data, 166, Cenctlseq.length);
			HexUtils.copyBytes(TotNum, 0, data, 178, TotNum.length);
			System.out.println("b.length:" + data.length);
			// Jnl is reallocated on every call, sized by the capped count. Records start at 94 +
			// 96 = 190, right after TotNum, and repeat every 176 bytes. For example, record 2
			// starts at 190 + 352 = 542, and five records end at 1070.
			Jnl = new byte[getTotNum()][JNL_LEN];
			for(int i = 0; i < getTotNum(); i++)
				HexUtils.copyBytes(Jnl[i], 0, data, 94 + 96 + JNL_LEN * i, JNL_LEN);

		}


	}
}
