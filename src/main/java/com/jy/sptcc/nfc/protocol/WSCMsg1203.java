/*
 * Builds and parses fixed-layout binary frames for one message type: a terminal request, two
 * request variants that add a phone header, and a parser for each reply. Each request builder
 * copies the inherited header (and the phone header for the phone variants) into one buffer, then
 * selected arrays from req at hard-coded offsets. It takes a CRC32 of that buffer and returns a
 * four-byte length prefix, the buffer and four CRC bytes. Each parser copies fixed slices of a
 * received frame into rsp. The req and rsp holders are per-instance state shared by all these
 * methods, and clean() resets them together with the header.
 */
package com.jy.sptcc.nfc.protocol;

import com.jy.sptcc.nfc.codec.ByteUtils;
import com.jy.sptcc.nfc.codec.HexUtils;

public class WSCMsg1203 extends WSCMsg {
	
	/**
	 * Body size of the terminal request. The field lengths written by obj2req sum to exactly this:
	 * 6+4+5+8+1+3+4+4+4+4+2+64+1+128+15+12+128 = 393, so no byte is left over after termisign.
	 */
	public static int IN00111203LEN = 393;
	/**
	 * Body size read by rsp2obj: 2+20+4+4+4+4+10+7+128 = 183, ending at the last byte of
	 * creauthdata. Nothing in this class reads this value.
	 */
	public static int OUT00111203LEN = 183;
	
	/**
	 * Filled by the caller before any obj2req variant runs. The builders copy each array by its
	 * current length at fixed offsets, so every array must keep the size it is created with or
	 * later fields no longer line up.
	 */
	public WSCMsg1203Req req = new WSCMsg1203Req();
	/**
	 * Written in place by the rsp2obj variants, so a caller that keeps a result across calls must
	 * copy the arrays out.
	 */
	public WSCMsg1203Rsp rsp = new WSCMsg1203Rsp();
	
	/**
	 * Clears the inherited header and both holders. This matters because each parser fills only
	 * some rsp fields; rsp2obj_loadready, for example, never touches accbal, which would otherwise
	 * keep a value from an earlier exchange.
	 */
	@Override
	public void clean() {
		cleanHead();
		req.cleanReq();
		rsp.cleanRsp();
	}
	
	@Override
	public byte[] obj2req(){
		// Payload covered by the CRC: the header of PREHEADERLEN bytes followed by the 393-byte
		// body.
		byte[] buffer = new byte[super.PREHEADERLEN + WSCMsg1203.IN00111203LEN];
		// Frame size is the payload plus the four-byte prefix in front and the four CRC bytes
		// behind it.
		byte[] sendbytes = new byte[super.PREHEADERLEN + 4 + 
						               WSCMsg1203.IN00111203LEN + 4];
		// The prefix is a constant and is not computed from buffer.length. Bytes 0 and 1 stay zero
		// and bytes 2 and 3 hold 0x01A4, which is 420 when read big-endian.
		byte[] bodylenbytes = new byte[4];
		bodylenbytes[2] = 0x01;
		bodylenbytes[3] = (byte) 0xA4;
		// Stays zero if the CRC call throws, since the catch below is empty; the frame is then
		// still returned, carrying the bytes of zero.
		long crc32 = 0x00;
		
		HexUtils.copyBytes(buffer, 0, getHeadBytes(), 0, super.PREHEADERLEN);
		// Each body offset is the previous offset plus the previous field's length. So termicode
		// fills body bytes 0 to 5, termseq 6 to 9, accountno 10 to 14, and so on.
		HexUtils.copyBytes(buffer, super.PREHEADERLEN, req.termicode, 0, req.termicode.length);
		HexUtils.copyBytes(buffer, super.PREHEADERLEN + 6, req.termseq, 0, req.termseq.length);
		HexUtils.copyBytes(buffer, super.PREHEADERLEN + 6 + 4, req.accountno, 0, req.accountno.length);
		HexUtils.copyBytes(buffer, super.PREHEADERLEN + 6 + 4 + 5, req.cardno, 0, req.cardno.length);
		HexUtils.copyBytes(buffer, super.PREHEADERLEN + 6 + 4 + 5 + 8, req.cardtype, 0, req.cardtype.length);
		HexUtils.copyBytes(buffer, super.PREHEADERLEN + 6 + 4 + 5 + 8 + 1, req.cardcounter, 0, req.cardcounter.length);
		HexUtils.copyBytes(buffer, super.PREHEADERLEN + 6 + 4 + 5 + 8 + 1 + 3, req.creamount, 0, req.creamount.length);
		HexUtils.copyBytes(buffer, super.PREHEADERLEN + 6 + 4 + 5 + 8 + 1 + 3 + 4, req.befbal, 0, req.befbal.length);
		HexUtils.copyBytes(buffer, super.PREHEADERLEN + 6 + 4 + 5 + 8 + 1 + 3 + 4 + 4, req.deposit, 0, req.deposit.length);
		HexUtils.copyBytes(buffer, super.PREHEADERLEN + 6 + 4 + 5 + 8 + 1 + 3 + 4 + 4 + 4, req.validity, 0, req.validity.length);
		HexUtils.copyBytes(buffer, super.PREHEADERLEN + 6 + 4 + 5 + 8 + 1 + 3 + 4 + 4 + 4 + 4, req.citycode, 0, req.citycode.length);
		// blockdata starts at body offset 45 (6+4+5+8+1+3+4+4+4+4+2) and spans bytes 45 to 108.
		HexUtils.copyBytes(buffer, super.PREHEADERLEN + 6 + 4 + 5 + 8 + 1 + 3 + 4 + 4 + 4 + 4 + 2, req.blockdata, 0, req.blockdata.length);
		HexUtils.copyBytes(buffer, super.PREHEADERLEN + 6 + 4 + 5 + 8 + 1 + 3 + 4 + 4 + 4 + 4 + 2 + 64, req.chiptype, 0, req.chiptype.length);
		HexUtils.copyBytes(buffer, super.PREHEADERLEN + 6 + 4 + 5 + 8 + 1 + 3 + 4 + 4 + 4 + 4 + 2 + 64 + 1, req.accountpin, 0, req.accountpin.length);
		HexUtils.copyBytes(buffer, super.PREHEADERLEN + 6 + 4 + 5 + 8 + 1 + 3 + 4 + 4 + 4 + 4 + 2 + 64 + 1 + 128, req.ipaddr, 0, req.ipaddr.length);
		HexUtils.copyBytes(buffer, super.PREHEADERLEN + 6 + 4 + 5 + 8 + 1 + 3 + 4 + 4 + 4 + 4 + 2 + 64 + 1 + 128 + 15, req.macaddr, 0, req.macaddr.length);
		// termisign begins at body offset 265, and its 128 bytes end exactly at 393, the end of
		// the buffer.
		HexUtils.copyBytes(buffer, super.PREHEADERLEN + 6 + 4 + 5 + 8 + 1 + 3 + 4 + 4 + 4 + 4 + 2 + 64 + 1 + 128 + 15 + 12, req.termisign, 0, req.termisign.length);
		
		// The CRC is taken over the header and body together, not over the length prefix.
		try{
			crc32 = CrcUtil.mkCrc32(buffer);
		}catch(Exception e){	}
		// The long is narrowed to int before conversion, so only its low 32 bits reach the frame.
		byte[] crc32byte = ByteUtils.intToBytes((int)crc32);
		
		// Frame assembly: prefix at 0, payload at 4, and CRC at 4 + buffer.length, which is the
		// last four bytes of sendbytes.
		HexUtils.copyBytes(sendbytes, 0, bodylenbytes, 0, bodylenbytes.length);
		HexUtils.copyBytes(sendbytes, 4, buffer, 0, buffer.length);
		HexUtils.copyBytes(sendbytes, buffer.length + 4, crc32byte, 0, 4);
		
		return sendbytes;
	}
	
	/**
	 * Inserts the phone header after the shared header, then a 197-byte body. The body starts with
	 * imei where obj2req has termicode, and carries dealtime, ccrecenseq, writecardflag and tac
	 * instead of the block, PIN and network fields.
	 */
	public byte[] obj2req_loadapplyconfirm(){
		byte[] buffer = new byte[super.PREHEADERLEN + super.PHONEHEADERLEN + 197];
		byte[] sendbytes = new byte[super.PREHEADERLEN + 4 + super.PHONEHEADERLEN + 197 + 4];
		byte[] bodylenbytes = new byte[4];
		bodylenbytes[2] = 0x01;
		// This constant expression is 256 - 224 = 32, which fits in a byte without a cast, so
		// prefix bytes 2 and 3 read 0x0120, which is 288.
		bodylenbytes[3] = 0x01 * 0x100 - 0xE0;
		long crc32 = 0x00;
		
		HexUtils.copyBytes(buffer, 0, getHeadBytes(), 0, super.PREHEADERLEN);
		HexUtils.copyBytes(buffer, super.PREHEADERLEN, getPhoneHeadBytes(), 0, super.PHONEHEADERLEN);
		HexUtils.copyBytes(buffer, super.PREHEADERLEN + super.PHONEHEADERLEN, req.imei, 0, req.imei.length);
		HexUtils.copyBytes(buffer, super.PREHEADERLEN + super.PHONEHEADERLEN + 6, req.termseq, 0, req.termseq.length);
		HexUtils.copyBytes(buffer, super.PREHEADERLEN + super.PHONEHEADERLEN + 6 + 4, req.accountno, 0, req.accountno.length);
		HexUtils.copyBytes(buffer, super.PREHEADERLEN + super.PHONEHEADERLEN + 6 + 4 + 5, req.cardno, 0, req.cardno.length);
		HexUtils.copyBytes(buffer, super.PREHEADERLEN + super.PHONEHEADERLEN + 6 + 4 + 5 + 8, req.cardtype, 0, req.cardtype.length);
		HexUtils.copyBytes(buffer, super.PREHEADERLEN + super.PHONEHEADERLEN + 6 + 4 + 5 + 8 + 1, req.cardcounter, 0, req.cardcounter.length);
		// dealtime is inserted after cardcounter, so every later field sits 7 bytes further on
		// than in obj2req. For example, creamount lands at body offset 34 rather than 27.
		HexUtils.copyBytes(buffer, super.PREHEADERLEN + super.PHONEHEADERLEN + 6 + 4 + 5 + 8 + 1 + 3, req.dealtime, 0, req.dealtime.length);
		HexUtils.copyBytes(buffer, super.PREHEADERLEN + super.PHONEHEADERLEN + 6 + 4 + 5 + 8 + 1 + 3 + 7, req.creamount, 0, req.creamount.length);
		HexUtils.copyBytes(buffer, super.PREHEADERLEN + super.PHONEHEADERLEN + 6 + 4 + 5 + 8 + 1 + 3 + 7 + 4, req.befbal, 0, req.befbal.length);
		HexUtils.copyBytes(buffer, super.PREHEADERLEN + super.PHONEHEADERLEN + 6 + 4 + 5 + 8 + 1 + 3 + 7 + 4 + 4, req.deposit, 0, req.deposit.length);
		HexUtils.copyBytes(buffer, super.PREHEADERLEN + super.PHONEHEADERLEN + 6 + 4 + 5 + 8 + 1 + 3 + 7 + 4 + 4 + 4, req.validity, 0, req.validity.length);
		HexUtils.copyBytes(buffer, super.PREHEADERLEN + super.PHONEHEADERLEN + 6 + 4 + 5 + 8 + 1 + 3 + 7 + 4 + 4 + 4 + 4, req.citycode, 0, req.citycode.length);
		HexUtils.copyBytes(buffer, super.PREHEADERLEN + super.PHONEHEADERLEN + 6 + 4 + 5 + 8 + 1 + 3 + 7 + 4 + 4 + 4 + 4 + 2, req.ccrecenseq, 0, req.ccrecenseq.length);
		HexUtils.copyBytes(buffer, super.PREHEADERLEN + super.PHONEHEADERLEN + 6 + 4 + 5 + 8 + 1 + 3 + 7 + 4 + 4 + 4 + 4 + 2 + 10, req.writecardflag, 0, req.writecardflag.length);
		HexUtils.copyBytes(buffer, super.PREHEADERLEN + super.PHONEHEADERLEN + 6 + 4 + 5 + 8 + 1 + 3 + 7 + 4 + 4 + 4 + 4 + 2 + 10 + 1, req.tac, 0, req.tac.length);
		HexUtils.copyBytes(buffer, super.PREHEADERLEN + super.PHONEHEADERLEN + 6 + 4 + 5 + 8 + 1 + 3 + 7 + 4 + 4 + 4 + 4 + 2 + 10 + 1 + 4, req.chiptype, 0, req.chiptype.length);
		// The one-byte slot after chiptype, at body offset 68, is filled from cardtype, the same
		// array already written at offset 23.
		HexUtils.copyBytes(buffer, super.PREHEADERLEN + super.PHONEHEADERLEN + 6 + 4 + 5 + 8 + 1 + 3 + 7 + 4 + 4 + 4 + 4 + 2 + 10 + 1 + 4 + 1, req.cardtype, 0, req.cardtype.length);
		// termisign starts at body offset 69, and its 128 bytes end at 197, the body length used
		// to size the buffer.
		HexUtils.copyBytes(buffer, super.PREHEADERLEN + super.PHONEHEADERLEN + 6 + 4 + 5 + 8 + 1 + 3 + 7 + 4 + 4 + 4 + 4 + 2 + 10 + 1 + 4 + 1 + 1, req.termisign, 0, req.termisign.length);
		
		try{
			crc32 = CrcUtil.mkCrc32(buffer);
		}catch(Exception e){	}
		byte[] crc32byte = ByteUtils.intToBytes((int)crc32);
		
		HexUtils.copyBytes(sendbytes, 0, bodylenbytes, 0, bodylenbytes.length);
		HexUtils.copyBytes(sendbytes, 4, buffer, 0, buffer.length);
		HexUtils.copyBytes(sendbytes, buffer.length + 4, crc32byte, 0, 4);
		
		return sendbytes;
	}
	
	/**
	 * Uses obj2req's field order with imei in place of termicode and a 16-byte blankaut after
	 * accountpin, giving 393 + 16 = 409 body bytes after the phone header.
	 */
	public byte[] obj2req_loadapplyready(){
		byte[] buffer = new byte[super.PREHEADERLEN + super.PHONEHEADERLEN + 409];
		byte[] sendbytes = new byte[super.PREHEADERLEN + 4 + super.PHONEHEADERLEN + 409 + 4];
		byte[] bodylenbytes = new byte[4];
		// Prefix bytes 2 and 3 hold 0x01F4, which is 500.
		bodylenbytes[2] = 0x01;
		bodylenbytes[3] = (byte) 0xF4;
		long crc32 = 0x00;
		
		HexUtils.copyBytes(buffer, 0, getHeadBytes(), 0, super.PREHEADERLEN);
		HexUtils.copyBytes(buffer, super.PREHEADERLEN, getPhoneHeadBytes(), 0, super.PHONEHEADERLEN);
		HexUtils.copyBytes(buffer, super.PREHEADERLEN + super.PHONEHEADERLEN, req.imei, 0, req.imei.length);
		HexUtils.copyBytes(buffer, super.PREHEADERLEN + super.PHONEHEADERLEN + 6, req.termseq, 0, req.termseq.length);
		HexUtils.copyBytes(buffer, super.PREHEADERLEN + super.PHONEHEADERLEN + 6 + 4, req.accountno, 0, req.accountno.length);
		HexUtils.copyBytes(buffer, super.PREHEADERLEN + super.PHONEHEADERLEN + 6 + 4 + 5, req.cardno, 0, req.cardno.length);
		HexUtils.copyBytes(buffer, super.PREHEADERLEN + super.PHONEHEADERLEN + 6 + 4 + 5 + 8, req.cardtype, 0, req.cardtype.length);
		HexUtils.copyBytes(buffer, super.PREHEADERLEN + super.PHONEHEADERLEN + 6 + 4 + 5 + 8 + 1, req.cardcounter, 0, req.cardcounter.length);
		HexUtils.copyBytes(buffer, super.PREHEADERLEN + super.PHONEHEADERLEN + 6 + 4 + 5 + 8 + 1 + 3, req.creamount, 0, req.creamount.length);
		HexUtils.copyBytes(buffer, super.PREHEADERLEN + super.PHONEHEADERLEN + 6 + 4 + 5 + 8 + 1 + 3 + 4, req.befbal, 0, req.befbal.length);
		HexUtils.copyBytes(buffer, super.PREHEADERLEN + super.PHONEHEADERLEN + 6 + 4 + 5 + 8 + 1 + 3 + 4 + 4, req.deposit, 0, req.deposit.length);
		HexUtils.copyBytes(buffer, super.PREHEADERLEN + super.PHONEHEADERLEN + 6 + 4 + 5 + 8 + 1 + 3 + 4 + 4 + 4, req.validity, 0, req.validity.length);
		HexUtils.copyBytes(buffer, super.PREHEADERLEN + super.PHONEHEADERLEN + 6 + 4 + 5 + 8 + 1 + 3 + 4 + 4 + 4 + 4, req.citycode, 0, req.citycode.length);
		HexUtils.copyBytes(buffer, super.PREHEADERLEN + super.PHONEHEADERLEN + 6 + 4 + 5 + 8 + 1 + 3 + 4 + 4 + 4 + 4 + 2, req.blockdata, 0, req.blockdata.length);
		HexUtils.copyBytes(buffer, super.PREHEADERLEN + super.PHONEHEADERLEN + 6 + 4 + 5 + 8 + 1 + 3 + 4 + 4 + 4 + 4 + 2 + 64, req.chiptype, 0, req.chiptype.length);
		HexUtils.copyBytes(buffer, super.PREHEADERLEN + super.PHONEHEADERLEN + 6 + 4 + 5 + 8 + 1 + 3 + 4 + 4 + 4 + 4 + 2 + 64 + 1, req.accountpin, 0, req.accountpin.length);
		// blankaut sits at body offset 238, so ipaddr, macaddr and termisign all sit 16 bytes
		// later than in obj2req.
		HexUtils.copyBytes(buffer, super.PREHEADERLEN + super.PHONEHEADERLEN + 6 + 4 + 5 + 8 + 1 + 3 + 4 + 4 + 4 + 4 + 2 + 64 + 1 + 128, req.blankaut, 0, req.blankaut.length);
		HexUtils.copyBytes(buffer, super.PREHEADERLEN + super.PHONEHEADERLEN + 6 + 4 + 5 + 8 + 1 + 3 + 4 + 4 + 4 + 4 + 2 + 64 + 1 + 128 + 16, req.ipaddr, 0, req.ipaddr.length);
		HexUtils.copyBytes(buffer, super.PREHEADERLEN + super.PHONEHEADERLEN + 6 + 4 + 5 + 8 + 1 + 3 + 4 + 4 + 4 + 4 + 2 + 64 + 1 + 128 + 16 + 15, req.macaddr, 0, req.macaddr.length);
		// termisign starts at body offset 281 (265 + 16) and ends at 409.
		HexUtils.copyBytes(buffer, super.PREHEADERLEN + super.PHONEHEADERLEN + 6 + 4 + 5 + 8 + 1 + 3 + 4 + 4 + 4 + 4 + 2 + 64 + 1 + 128 + 16 + 15 + 12, req.termisign, 0, req.termisign.length);
		
		try{
			crc32 = CrcUtil.mkCrc32(buffer);
		}catch(Exception e){	}
		byte[] crc32byte = ByteUtils.intToBytes((int)crc32);
		
		HexUtils.copyBytes(sendbytes, 0, bodylenbytes, 0, bodylenbytes.length);
		HexUtils.copyBytes(sendbytes, 4, buffer, 0, buffer.length);
		HexUtils.copyBytes(sendbytes, buffer.length + 4, crc32byte, 0, 4);
		
		return sendbytes;
	}
	
	/**
	 * The body is read from PREHEADERLEN, right after the header, so recvbytes must begin with the
	 * header rather than a length prefix.
	 */
	@Override
	public void rsp2obj(byte[] recvbytes){
		
		// Each slice length comes from the destination array. Relative to the body start, response
		// is at 0, codemeaning at 2, acceptno at 22, acceptdate at 26, settledate at 30, accbal at
		// 34, ccrecenseq at 38 and transdt at 48.
		HexUtils.copyBytes(rsp.response, 0, recvbytes, super.PREHEADERLEN, rsp.response.length);
		HexUtils.copyBytes(rsp.codemeaning, 0, recvbytes, super.PREHEADERLEN + 2, rsp.codemeaning.length);
		HexUtils.copyBytes(rsp.acceptno, 0, recvbytes, super.PREHEADERLEN + 2 + 20, rsp.acceptno.length);
		HexUtils.copyBytes(rsp.acceptdate, 0, recvbytes, super.PREHEADERLEN + 2 + 20 + 4, rsp.acceptdate.length);
		HexUtils.copyBytes(rsp.settledate, 0, recvbytes, super.PREHEADERLEN + 2 + 20 + 4 + 4, rsp.settledate.length);
		HexUtils.copyBytes(rsp.accbal, 0, recvbytes, super.PREHEADERLEN + 2 + 20 + 4 + 4 + 4, rsp.accbal.length);
		HexUtils.copyBytes(rsp.ccrecenseq, 0, recvbytes, super.PREHEADERLEN + 2 + 20 + 4 + 4 + 4 + 4, rsp.ccrecenseq.length);
		HexUtils.copyBytes(rsp.transdt, 0, recvbytes, super.PREHEADERLEN + 2 + 20 + 4 + 4 + 4 + 4 + 10, rsp.transdt.length);
		// creauthdata starts at body offset 55, and its 128 bytes end at 183, the value of
		// OUT00111203LEN.
		HexUtils.copyBytes(rsp.creauthdata, 0, recvbytes, super.PREHEADERLEN + 2 + 20 + 4 + 4 + 4 + 4 + 10 + 7, rsp.creauthdata.length);
		
	}
	
	/**
	 * Fields start four bytes past the end of the phone header. In place of accbal, ccrecenseq,
	 * transdt and creauthdata, this reply carries chargeamount, the two card balances and
	 * bankbalance.
	 */
	public void rsp2obj_loadconfirm(byte[] recvbytes){
		
		HexUtils.copyBytes(rsp.response, 0, recvbytes, super.PREHEADERLEN + super.PHONEHEADERLEN + 4, rsp.response.length);
		HexUtils.copyBytes(rsp.codemeaning, 0, recvbytes, super.PREHEADERLEN + super.PHONEHEADERLEN + 4 + 2, rsp.codemeaning.length);
		HexUtils.copyBytes(rsp.acceptno, 0, recvbytes, super.PREHEADERLEN + super.PHONEHEADERLEN + 4 + 2 + 20, rsp.acceptno.length);
		HexUtils.copyBytes(rsp.acceptdate, 0, recvbytes, super.PREHEADERLEN + super.PHONEHEADERLEN + 4 + 2 + 20 + 4, rsp.acceptdate.length);
		HexUtils.copyBytes(rsp.settledate, 0, recvbytes, super.PREHEADERLEN + super.PHONEHEADERLEN + 4 + 2 + 20 + 4 + 4, rsp.settledate.length);
		HexUtils.copyBytes(rsp.chargeamount, 0, recvbytes, super.PREHEADERLEN + super.PHONEHEADERLEN + 4 + 2 + 20 + 4 + 4 + 4, rsp.chargeamount.length);
		// chargeamount sits at relative offset 34, where rsp2obj reads accbal, and the two card
		// balances follow at 38 and 42.
		HexUtils.copyBytes(rsp.lykbeforebackbalance, 0, recvbytes, super.PREHEADERLEN + super.PHONEHEADERLEN + 4 + 2 + 20 + 4 + 4 + 4 + 4, rsp.lykbeforebackbalance.length);
		HexUtils.copyBytes(rsp.lykthenbackbalance, 0, recvbytes, super.PREHEADERLEN + super.PHONEHEADERLEN + 4 + 2 + 20 + 4 + 4 + 4 + 4 + 4, rsp.lykthenbackbalance.length);
		// bankbalance is read at relative offset 46, so recvbytes must hold at least 50 bytes past
		// the body start.
		HexUtils.copyBytes(rsp.bankbalance, 0, recvbytes, super.PREHEADERLEN + super.PHONEHEADERLEN + 4 + 2 + 20 + 4 + 4 + 4 + 4 + 4 + 4, rsp.bankbalance.length);
		
	}
	
	/**
	 * Reads the same fields as rsp2obj except accbal, so everything from ccrecenseq on sits four
	 * bytes earlier than there, and accbal keeps whatever it held before.
	 */
	public void rsp2obj_loadready(byte[] recvbytes){
		
		HexUtils.copyBytes(rsp.response, 0, recvbytes, super.PREHEADERLEN + super.PHONEHEADERLEN + 4, rsp.response.length);
		HexUtils.copyBytes(rsp.codemeaning, 0, recvbytes, super.PREHEADERLEN + super.PHONEHEADERLEN + 4 + 2, rsp.codemeaning.length);
		HexUtils.copyBytes(rsp.acceptno, 0, recvbytes, super.PREHEADERLEN + super.PHONEHEADERLEN + 4 + 2 + 20, rsp.acceptno.length);
		HexUtils.copyBytes(rsp.acceptdate, 0, recvbytes, super.PREHEADERLEN + super.PHONEHEADERLEN + 4 + 2 + 20 + 4, rsp.acceptdate.length);
		HexUtils.copyBytes(rsp.settledate, 0, recvbytes, super.PREHEADERLEN + super.PHONEHEADERLEN + 4 + 2 + 20 + 4 + 4, rsp.settledate.length);
		// ccrecenseq is at relative offset 34, transdt at 44 and creauthdata at 51, so the body
		// ends at 51 + 128 = 179.
		HexUtils.copyBytes(rsp.ccrecenseq, 0, recvbytes, super.PREHEADERLEN + super.PHONEHEADERLEN + 4 + 2 + 20 + 4 + 4 + 4, rsp.ccrecenseq.length);
		HexUtils.copyBytes(rsp.transdt, 0, recvbytes, super.PREHEADERLEN + super.PHONEHEADERLEN + 4 + 2 + 20 + 4 + 4 + 4 + 10, rsp.transdt.length);
		HexUtils.copyBytes(rsp.creauthdata, 0, recvbytes, super.PREHEADERLEN + super.PHONEHEADERLEN + 4 + 2 + 20 + 4 + 4 + 4 + 10 + 7, rsp.creauthdata.length);
		
	}
	
	/**
	 * Holds the request fields for all three builders. Each builder writes only the subset its
	 * layout names, and the sizes here are the widths those layouts assume.
	 */
	public static final class WSCMsg1203Req{
		
		public byte[] termicode = new byte[6]; /*终端编号*/
		public byte[] imei = new byte[6]; /*终端imei编号*/
		public byte[] termseq = new byte[4]; /*终端流水号*/
		public byte[] accountno = new byte[5]; /*账户编号*/
		public byte[] cardno = new byte[8]; /*交通卡号*/
		public byte[] cardtype = new byte[1]; /*卡类型*/
		public byte[] cardcounter = new byte[3]; /*卡脱机交易序号*/
		public byte[] creamount = new byte[4]; /*充值金额*/
		public byte[] befbal = new byte[4]; /*消费记录中的交易前余额*/
		public byte[] deposit = new byte[4]; /*押金*/
		public byte[] validity = new byte[4]; /*有效期*/
		public byte[] citycode = new byte[2]; /*城市代码*/
		public byte[] blockdata = new byte[64]; /*15区的数据*/
		public byte[] chiptype = new byte[1]; /*芯片型号*/
		public byte[] accountpin = new byte[128]; /*账户交易密码*/
		public byte[] blankaut = new byte[16]; /*银行授权码*/
		public byte[] ipaddr = new byte[15]; /*终端ip地址*/
		public byte[] macaddr = new byte[12]; /*终端mac地址*/
		public byte[] termisign = new byte[128]; /*终端签名*/
		public byte[] ccrecenseq = new byte[10]; /*天游卡交易序列号*/
		public byte[] writecardflag = new byte[1]; /*写卡标志*/
		public byte[] tac = new byte[4]; /*TAC*/
		public byte[] cardver = new byte[4]; /*卡版本*/
		public byte[] dealtime = new byte[7]; /*交易时间*/
		
		/**
		 * Clears the arrays in place and keeps their sizes, so the builders' offsets stay valid.
		 */
		protected final void cleanReq(){
			HexUtils.clear(termicode);
			HexUtils.clear(termseq);
			HexUtils.clear(accountno);
			HexUtils.clear(cardno);
			HexUtils.clear(cardtype);
			HexUtils.clear(cardcounter);
			HexUtils.clear(creamount);
			HexUtils.clear(befbal);
			HexUtils.clear(deposit);
			HexUtils.clear(validity);
			HexUtils.clear(citycode);
			HexUtils.clear(blockdata);
			HexUtils.clear(chiptype);
			HexUtils.clear(accountpin);
			HexUtils.clear(ipaddr);
			HexUtils.clear(macaddr);
			HexUtils.clear(termisign);
			HexUtils.clear(ccrecenseq);
			HexUtils.clear(writecardflag);
			HexUtils.clear(tac);
			HexUtils.clear(cardver);
			HexUtils.clear(dealtime);
		}
	}
	
	/**
	 * Holds the reply fields for all three parsers. No parser fills all of them, so which fields
	 * are meaningful depends on the parse that ran last.
	 */
	public static final class WSCMsg1203Rsp{
		
		public byte[] response = new byte[2]; /*应答码*/
		public byte[] codemeaning = new byte[20]; /*描述信息*/
		public byte[] acceptno = new byte[4]; /*受理编号*/
		public byte[] acceptdate = new byte[4]; /*受理时间*/
		public byte[] settledate = new byte[4]; /*结算日期*/
		public byte[] accbal = new byte[4]; /*当前账户余额*/
		public byte[] ccrecenseq = new byte[10]; /*天游卡系统记录流水号*/
		public byte[] transdt = new byte[7]; /*交易时间*/
		public byte[] creauthdata = new byte[128]; /*天游卡鉴权数据*/
		public byte[] chargeamount = new byte[4]; /*充值金额*/
		public byte[] lykbeforebackbalance = new byte[4]; /*交易前的卡上余额*/
		public byte[] lykthenbackbalance = new byte[4]; /*交易时的卡上余额*/
		public byte[] bankbalance = new byte[4];
		
		/**
		 * Clears the arrays in place, so after clean() a field that the next parse skips is left
		 * cleared rather than stale.
		 */
		protected final void cleanRsp(){
			HexUtils.clear(response);
			HexUtils.clear(codemeaning);
			HexUtils.clear(acceptno);
			HexUtils.clear(acceptdate);
			HexUtils.clear(settledate);
			HexUtils.clear(accbal);
			HexUtils.clear(ccrecenseq);
			HexUtils.clear(transdt);
			HexUtils.clear(creauthdata);
			HexUtils.clear(chargeamount);
			HexUtils.clear(lykbeforebackbalance);
			HexUtils.clear(lykthenbackbalance);
			HexUtils.clear(bankbalance);
		}
	}
	
}
