/*
 * Builds one fixed-width request and parses its fixed-offset reply. A caller fills reqBody through
 * setBytes and fills reqPI, then calls getReq. getReq joins both bodies, stores a CRC32 of them in
 * head.MacCode and puts the header, sized from the body length, in front. The reply goes to
 * setRsp, which copies slices into rspBody so its getters can read them. Because getReq writes
 * head.MacCode, the header only matches the body as it stood at the last getReq call.
 */
package com.jy.sptcc.nfc.protocol;

import com.cyrovo.sptcc.util.DigestUtil;
import com.jy.sptcc.nfc.codec.ByteUtils;
import com.jy.sptcc.nfc.codec.HexUtils;

public class CVMMsg2413 extends CVMMsg {
	public CVMMsgHead head = new CVMMsgHead();
	public CVMMsgReq reqBody = new CVMMsgReq();
	public CVMMsgPhoneInfo reqPI = new CVMMsgPhoneInfo();
	public CVMMsgRsp rspBody = new CVMMsgRsp();

	@Override
	public byte[] getReq() {
		// The CRC covers exactly these joined bytes, so changing reqBody or reqPI afterwards
		// leaves the MAC stale until getReq runs again.
		byte[] reqBodys = HexUtils.concat(reqBody.getBytes(),
				this.reqPI.getBytes());
		try {
			// A CRC32 value fits in 32 bits, so the int cast keeps its bit pattern. If anything
			// here throws, the trace is printed and head.MacCode keeps whatever it held before.
			head.MacCode = HexUtils.doubleHexEncode(ByteUtils
					.intToBytes((int) CrcUtil.mkCrc32(reqBodys)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 报文总长度 = 报文体长度 + 112
		byte[] headReq = head.getBytes(String.valueOf(reqBodys.length + PRE_HEADER_LEN));
		byte[] reqs = HexUtils.concat(headReq, reqBodys);
		return reqs;
	}

	@Override
	public void setRsp(byte[] data) {
		this.rspBody.setBytes(data);
	}

	/**
	 * getBytes writes these fields in declaration order, 270 bytes in all
	 * (14+4+20+2+6+14+12+12+12+12+8+4+64+2+16+16+12+8+32). Changing any array length shifts every
	 * later field on the wire.
	 */
	public final class CVMMsgReq {
		public byte[] CenterSequence = new byte[14];// 中心流水
		public byte[] Transactiontype = new byte[4];// 交易类型
		public byte[] AliasCardNo = new byte[20];// 卡号
		public byte[] CardType = new byte[2];// 卡类型
		public byte[] CardCount = new byte[6];// 卡计数
		public byte[] ReloadTime = new byte[14];// 充值时间
		public byte[] ReloadSequenceNo = new byte[12];// 交易流水号
		public byte[] ReloadAmount = new byte[12];// 充值金额
		public byte[] CardBalance = new byte[12];// 卡余额
		public byte[] Forgiveamount = new byte[12];// 卡押金
		public byte[] ValidTerm = new byte[8];// 有效期
		public byte[] CityCode = new byte[4];// 城市代码
		public byte[] CardData = new byte[64];// 授权认证数据
		public byte[] CardICType = new byte[2];// 卡片类型
		public byte[] KeyRandom = new byte[16];// 密钥分散因子
		public byte[] LineRandom = new byte[16];
		public byte[] ID = new byte[12];
		public byte[] VeriCode = new byte[8];// 校验码
		public byte[] VeriEnc = new byte[32];// 校验码的校验码

		/**
		 * These six fields are pre-filled with ASCII '0', so they hold digits even before setBytes
		 * overwrites them.
		 */
		public CVMMsgReq() {
			HexUtils.fillWithAsciiZero(this.ValidTerm);
			HexUtils.fillWithAsciiZero(this.CityCode);
			HexUtils.fillWithAsciiZero(this.CardData);
			HexUtils.fillWithAsciiZero(this.CardICType);
			HexUtils.fillWithAsciiZero(this.KeyRandom);
			HexUtils.fillWithAsciiZero(this.LineRandom);
		}

		public final byte[] getBytes() {
			return HexUtils.concat(this.CenterSequence, this.Transactiontype,
					this.AliasCardNo, this.CardType, this.CardCount,
					this.ReloadTime, this.ReloadSequenceNo, this.ReloadAmount,
					this.CardBalance, this.Forgiveamount, this.ValidTerm,
					this.CityCode, this.CardData, this.CardICType,
					this.KeyRandom, this.LineRandom, this.ID, this.VeriCode,
					this.VeriEnc);
		}

		public final String getReloadTime() {
			return new String(this.ReloadTime);
		}

		/**
		 * Needs at least 12 strings, and gantrys[0] and gantrys[11] must each have at least 8
		 * characters, or the index or substring throws. gantrys[0] feeds both ReloadTime and
		 * CenterSequence: for "12345678901234", CenterSequence gets "12345678000000", 14
		 * characters for its 14 bytes.
		 */
		public final void setBytes(String... gantrys) {
			HexUtils.copyStringLeft(this.CenterSequence,
					gantrys[0].substring(0, 8)+"000000");
			HexUtils.copyStringLeft(this.Transactiontype, "0000");
			HexUtils.copyStringLeft(this.AliasCardNo, gantrys[1]);
			HexUtils.copyStringLeft(this.CardType, gantrys[2]);
			HexUtils.copyStringLeft(this.CardCount, gantrys[3]);
			HexUtils.copyStringLeft(this.ReloadTime, gantrys[0]);
			HexUtils.copyStringLeft(this.ReloadSequenceNo, "0");
			HexUtils.copyStringLeft(this.ReloadAmount, gantrys[4]);
			HexUtils.copyStringLeft(this.CardBalance, gantrys[5]);
			HexUtils.copyStringLeft(this.Forgiveamount, gantrys[6]);
			HexUtils.copyStringLeft(this.ValidTerm, gantrys[7]);
			HexUtils.copyStringLeft(this.CityCode, gantrys[8]);
			HexUtils.copyStringLeft(this.CardData, gantrys[9]);
			HexUtils.copyStringLeft(this.CardICType, "10");
			HexUtils.copyStringLeft(this.KeyRandom, "0");
			HexUtils.copyStringLeft(this.LineRandom, "0");
			HexUtils.copyStringLeft(this.ID, gantrys[10]);
			HexUtils.copyStringLeft(this.VeriCode, gantrys[11].substring(0, 8));
			// The digest input is gantrys[11] followed by gantrys[0], so swapping the two strings
			// changes VeriEnc.
			HexUtils.copyStringLeft(this.VeriEnc, DigestUtil.digest(gantrys[11] + gantrys[0]));
		}
	}

	public final class CVMMsgRsp {
		public byte[] ResponseCode = new byte[2];// 返回码
		public byte[] AliasCardNo = new byte[20];// 卡号
		public byte[] ReloadKey = new byte[96];// 充值密文
		public byte[] ApplySequence = new byte[14];// 申请流水号

		public final String getAliasCardNo() {
			return new String(this.AliasCardNo);
		}

		public final String getApplySequence() {
			return new String(this.ApplySequence);
		}

		/**
		 * Only the first 8 of the 96 received bytes are used. They are turned into a String and
		 * passed to HexUtils.parseHex.
		 */
		public final byte[] getReloadKey() {
			byte[] keys = new byte[8];
			HexUtils.copyBytes(keys, 0, this.ReloadKey, 0, keys.length);
			return HexUtils.parseHex(new String(keys));
		}

		public final String getResponseCode() {
			return new String(this.ResponseCode);
		}

		/**
		 * The slices follow each other: ResponseCode at 116 (2 bytes), then AliasCardNo at 118
		 * (20), ReloadKey at 138 (96) and ApplySequence at 234 (14), ending at 248.
		 */
		public final void setBytes(byte[] response) {
			HexUtils.copyBytes(this.ResponseCode, 0, response, 116,
					this.ResponseCode.length);
			HexUtils.copyBytes(this.AliasCardNo, 0, response, 118,
					this.AliasCardNo.length);
			HexUtils.copyBytes(this.ReloadKey, 0, response, 138,
					this.ReloadKey.length);
			HexUtils.copyBytes(this.ApplySequence, 0, response, 234,
					this.ApplySequence.length);
		}

	}
}
