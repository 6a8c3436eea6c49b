/*
 * Builds the request for one fixed-width message and reads fields back from its reply. getReq
 * joins the CVMMsgReq body with the phone-info block, stores a CRC32 of those bytes in the shared
 * head as MacCode, and prefixes the head built with the total length. setRsp copies reply fields
 * from fixed byte offsets into rspBody. Callers fill reqBody through setBytes and setLogs before
 * calling getReq, and read rspBody only after setRsp.
 */
package com.jy.sptcc.nfc.protocol;

import com.jy.sptcc.nfc.codec.ByteUtils;
import com.jy.sptcc.nfc.codec.HexUtils;

public class CVMMsg2318 extends CVMMsg {

	public CVMMsgHead head = new CVMMsgHead();
	public CVMMsgReq reqBody = new CVMMsgReq();
	public CVMMsgPhoneInfo reqPI = new CVMMsgPhoneInfo();
	public CVMMsgRsp rspBody = new CVMMsgRsp();
	
	@Override
	public byte[] getReq() {
		byte[] body = HexUtils.concat(reqBody.getBytes(), reqPI.getBytes());
	try {
		// The checksum covers only the body, not the head. It is assigned before head.getBytes
		// runs, so the head is built after the current body's CRC is stored. If it throws, the
		// trace is printed and MacCode keeps whatever value it had.
		head.MacCode = HexUtils.doubleHexEncode(ByteUtils.intToBytes((int)CrcUtil.mkCrc32(body)));
	} catch (Exception e) {
		e.printStackTrace();
	}
		// The head gets the body length plus PRE_HEADER_LEN as a decimal string; with the default
		// 762-byte body this is 762 + PRE_HEADER_LEN.
		String len = String.valueOf(body.length + PRE_HEADER_LEN);
		return HexUtils.concat(head.getBytes(len),body);
	}

	@Override
	public void setRsp(byte[] data) {
		rspBody.setBytes(data);
	}
	
	

	public static final class CVMMsgReq {
	    public byte[] AliasCardNo;
	      public byte[] ApplySequence;
	      public byte[] Block;
	      public byte[] CardBalance;
	      public byte[] CardCount;
	      public byte[] CardIcType;
	      public byte[] CardType;
	      public byte[] CenterSequence;
	      public String[][] logs;
	      public byte[] LineRandom;
	      public byte[] MAC1;
	      public byte[] MacBlockMAC;
	      public byte[] OriTxncode;
	      public byte[] ReloadSequence;
	      public byte[] ReloadTime;
	      public byte[] TAC;
	      public byte[] TransNO;
	      public byte[] TransactionType;



		public CVMMsgReq()
		{
			// Widths sum to 182 bytes. AliasCardNo, ApplySequence, ReloadTime and OriTxncode are
			// not filled with ASCII zeros here, so they stay as zero bytes until setBytes writes
			// them.
			CenterSequence = new byte[14];
			TransactionType = new byte[4];
			AliasCardNo = new byte[20];
			CardType = new byte[2];
			CardCount = new byte[6];
			CardBalance = new byte[12];
			ApplySequence = new byte[14];
			ReloadTime = new byte[14];
			OriTxncode = new byte[8];
			ReloadSequence = new byte[12];
			TAC = new byte[8];
			Block = new byte[32];
			MAC1 = new byte[8];
			CardIcType = new byte[2];
			MacBlockMAC = new byte[8];
			LineRandom = new byte[16];
			TransNO = new byte[2];
			logs = new String[10][6];
			HexUtils.fillWithAsciiZero(CenterSequence);
			HexUtils.fillWithAsciiZero(TransactionType);
			HexUtils.fillWithAsciiZero(CardType);
			HexUtils.fillWithAsciiZero(CardCount);
			HexUtils.fillWithAsciiZero(CardBalance);
			HexUtils.fillWithAsciiZero(ReloadSequence);
			HexUtils.fillWithAsciiZero(TAC);
			HexUtils.fillWithAsciiZero(Block);
			HexUtils.fillWithAsciiZero(MAC1);
			HexUtils.fillWithAsciiZero(CardIcType);
			HexUtils.fillWithAsciiZero(MacBlockMAC);
			HexUtils.fillWithAsciiZero(LineRandom);
			HexUtils.fillWithAsciiZero(TransNO);
			// Ten default log rows of 6+12+2+12+12+14 = 58 digit characters each add 580 bytes to
			// the body.
			for(int i = 0; i < logs.length; i++)
			{
				logs[i][0] = "000000";
				logs[i][1] = "000000000000";
				logs[i][2] = "00";
				logs[i][3] = "000000000000";
				logs[i][4] = "000000000000";
				logs[i][5] = "00000000000000";
			}

		}



		public byte[] getBytes()
		{
			// The order in this list, not the order of the field declarations, defines the wire
			// layout of the fixed part.
			byte result[] = HexUtils.concat(new byte[][] {
				CenterSequence, TransactionType, AliasCardNo, CardType, CardCount, CardBalance, ApplySequence, ReloadTime, OriTxncode, ReloadSequence, 
				TAC, Block, MAC1, CardIcType, MacBlockMAC, LineRandom, TransNO
			});
			for(int i = 0; i < logs.length; i++)
			{
				String row = logs[i][0] + logs[i][1] + logs[i][2] + logs[i][3] + logs[i][4] + logs[i][5];
				// Each row is encoded with the platform default charset; digit strings give one
				// byte per character. A cell longer than its width from setLogs makes the row, and
				// the whole body, longer.
				result = HexUtils.concat(result, row.getBytes());
			}

			return result;
		}

		public void setBytes(String... values)
		{
			// Needs at least ten values, indexed 0-9, or an ArrayIndexOutOfBoundsException is
			// thrown. The 8-character date goes into the 14-byte CenterSequence. TransactionType,
			// ReloadSequence, MacBlockMAC and LineRandom are not touched here and keep their
			// constructor contents.
			HexUtils.copyStringLeft(CenterSequence, WSCMsg.getCurrentTimestamp("yyyyMMdd"));
			HexUtils.copyStringLeft(AliasCardNo, values[0]);
			HexUtils.copyStringRight(CardType, values[1]);
			HexUtils.copyStringRight(CardCount, values[2]);
			HexUtils.copyStringRight(CardBalance, values[3]);
			HexUtils.copyStringRight(TAC, values[4]);
			HexUtils.copyStringLeft(Block, values[5]);
			HexUtils.copyStringRight(MAC1, values[6]);
			HexUtils.copyStringLeft(ApplySequence, values[7]);
			HexUtils.copyStringLeft(ReloadTime, values[8]);
			HexUtils.copyStringLeft(OriTxncode, values[9]);
			// TransNO and CardIcType are always set to "10", whatever the caller passes.
			HexUtils.copyStringRight(TransNO, "10");
			HexUtils.copyStringRight(CardIcType, "10");
		}

		public void setLogs(String newLogs[][])
		{
			for(int j = 0; j < newLogs.length; j++)
			{
				for(int i = 0; i < newLogs[j].length; i++)
				{

					// These widths match the default log columns. A column index above 5 leaves
					// width 0, and the write to logs[j][i] then fails because each row holds six
					// cells.
					int width = 0;
					switch(i)
					{
					case 0:
						width = 6;
						break;

					case 1:
						width = 12;
						break;

					case 2:
						width = 2;
						break;

					case 3:
						width = 12;
						break;

					case 4:
						width = 12;
						break;

					case 5:
						width = 14;
						break;
					}

					// left-pad with zeros to the column width
					for(; newLogs[j][i].length() < width; newLogs[j][i] = "0" + newLogs[j][i]);
					// The padding loop reassigns the caller's cell, so newLogs is changed in
					// place. Longer values are kept whole, and a null cell throws. More than ten
					// rows overflow logs, and rows not supplied keep their earlier values.
					// Example: "123" in column 0 becomes "000123".
					logs[j][i] = newLogs[j][i];
				}

			}

		}

	}

	public static final class CVMMsgRsp {
	    public byte[] Result;



		public byte[] ResponseCode;
		public byte[] Desc;
		public byte[] Centdate;
		public byte[] Cenctlseq;

		public CVMMsgRsp()
		{
			ResponseCode = new byte[2];
			Desc = new byte[40];
			Centdate = new byte[8];
			Cenctlseq = new byte[12];
			Result = new byte[2];
		}

		public String getResponseCode()
		{
			return new String(ResponseCode);
		}

		public String getResult()
		{
			return new String(Result);
		}

		public void setBytes(byte data[])
		{
			// Offsets are absolute within the reply: ResponseCode 116-117, Desc 118-157, Centdate
			// 158-165, Cenctlseq 166-177 and Result 178-179, so data needs at least 180 bytes.
			HexUtils.copyBytes(ResponseCode, 0, data, 116, ResponseCode.length);
			HexUtils.copyBytes(Desc, 0, data, 118, Desc.length);
			HexUtils.copyBytes(Centdate, 0, data, 158, Centdate.length);
			HexUtils.copyBytes(Cenctlseq, 0, data, 166, Cenctlseq.length);
			HexUtils.copyBytes(Result, 0, data, 178, Result.length);
		}

	}
}
