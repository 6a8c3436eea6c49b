/*
 * Holds raw card fields as fixed-size byte arrays that a caller fills, and turns them into strings
 * for the request messages. Depending on the method, a value becomes hex text, a decimal number,
 * or the bytes read as characters (the _ETC getters). No method changes any field.
 */
package com.jy.sptcc.nfc.protocol;

import com.jy.sptcc.nfc.codec.ByteUtils;
import com.jy.sptcc.nfc.codec.HexUtils;

public class CardData {
	public byte[] cardno = new byte[8]; // 卡号
	public byte[] cardtype = new byte[1]; // 卡类型
	public byte[] cardcounter = new byte[2]; // 计数器
	public byte[] befbal = new byte[4]; // 交易前余额(钱包余额) BIN
	public byte[] aftbal = new byte[4]; // 交易后余额(押金) BIN
	public byte[] deposit = new byte[1]; // 押金档 HEX 1
	public byte[] validity = new byte[4]; // 有效期
	public byte[] citycode = new byte[2]; // 城市代码
	public byte[] chiptype = new byte[1]; // 芯片型号
	public byte[] cardver = new byte[1]; // 卡版本
	public byte[] cardstat = new byte[1]; // 卡状态
	public byte[] random = new byte[4]; // 卡随机数
	// 电子钱包
	public byte[] befep = new byte[4]; // 交易前电子钱包余额 BIN
	public byte[] mac1 = new byte[4]; // MAC 1
	public byte[] mac2 = new byte[4]; // MAC 2
	public byte[] tac = new byte[4]; // TAC
	public byte[] cardauth = new byte[8]; // 请求外部认证指令的返回值
	public byte[] ans7816 = new byte[2];
	public byte[] termseq = new byte[4]; // 终端流水号
	public byte[] amt = new byte[4]; // 交易金额
	public byte[] txnflag = new byte[1]; // 交易标志
	public byte[] termid = new byte[6]; // POS机编号
	public byte[] txntime = new byte[7]; // 交易时间
	public byte[] txntime_ETC = new byte[14]; // ETC时间
	public byte[] writecardflag = new byte[1]; // 交易写卡标志
	public byte[] ccrecenseq = new byte[10]; // 卡内消费记录流水号
	public byte[] dealtime = new byte[7]; // 交易时间
	public byte[] cmdMac = new byte[4]; // MAC2
	public byte[] exptime = new byte[4]; // 到期时间
	public byte[] shouldcash = new byte[4]; // 应退金额
	public byte[] mac = new byte[8];
	public byte[] putin_random = new byte[8]; // 输入密钥的随机数

	
	/**
	 * Joins random, cardcounter, befep and amt as hex, then a fixed "02". At two hex digits per
	 * byte that is 8+4+8+8+2 = 30 characters.
	 */
	public String getBlock() {
		String BlockStr;
		String sran = HexUtils.toHex(random);
		String scn = HexUtils.toHex(cardcounter);
		String sep = HexUtils.toHex(befep);
		String samt = HexUtils.toHex(amt);
		String stxnflg = "02";
		BlockStr = sran + scn + sep + samt + stxnflg;
		return BlockStr;
	}
	
	/**
	 * Reads the 4 bytes as one unsigned hex number, so 00000064 gives "100". A value above
	 * 7FFFFFFF makes Integer.parseInt throw NumberFormatException, and getCardBalance behaves the
	 * same way.
	 */
	public String getCardAftBalance() {
		int aftb =Integer.parseInt((HexUtils.toHex(aftbal)),16);
		return String.valueOf(aftb);
	}

	public String getCardBalance() {
		int bal =Integer.parseInt((HexUtils.toHex(befep)),16);
		return String.valueOf(bal);
	}

	public String getCardCount() {
		return String.valueOf(ByteUtils.bytesToInt(cardcounter));
	}
	
	public String getCardData() {
		
		String sran = HexUtils.toHex(random);
		String smac1 = HexUtils.toHex(mac1);
		String cardData = sran+smac1;
		return cardData;
	}
	
	public String getCardType() {
		return String.valueOf(ByteUtils.bytesToInt(cardtype));
	}
	
	/**
	 * Each 4-byte half is parsed as a long and the two decimal strings are joined without padding.
	 * Halves 00000001 and 0000000A give "1" + "10" = "110".
	 */
	public String getCardno() {
		byte[] snb=new byte[4];
		byte[] snl=new byte[4];
		System.arraycopy(cardno, 0, snb, 0, 4);
		System.arraycopy(cardno, 4, snl, 0, 4);
		String high = String.valueOf(Long.parseLong(HexUtils.toHex(snb),16));
		String low = String.valueOf(Long.parseLong(HexUtils.toHex(snl),16));
		return high+low;
	}
	public String getCardno_ETC() {
		return HexUtils.toHex(cardno);
	}
	
	public String getCityCode() {
		return HexUtils.toHex(citycode);
	}
	
	/**
	 * Unlike getCityCode, which hex-encodes, this reads the two bytes as characters.
	 */
	public String getCityCode_ETC() {
		return new String(citycode);
	}
	
	/**
	 * The single deposit byte is scaled by 100, so 05 gives "500".
	 */
	public String getForgiveAmount() {
		
		int amount =Integer.parseInt((HexUtils.toHex(deposit)),16);
		amount = amount*100;
		return String.valueOf(amount);
	}
	
	public String getMac1() {
		return HexUtils.toHex(mac1);
	}
	
	public String getRandom() {
		return HexUtils.toHex(random);
	}
	
	public String getTac() {
		return HexUtils.toHex(tac);
	}
	
	public String getTxntime_ETC(){
		return new String(txntime_ETC);
	}
	
	public String getValidTerm(){
		return HexUtils.toHex(validity);
	}

}
