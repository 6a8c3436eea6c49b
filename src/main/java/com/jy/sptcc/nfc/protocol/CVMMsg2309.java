/*
 * Builds and parses message 2309. The request body is the card fields of CVMMsgReq followed by the
 * phone-pay and phone-info blocks; the reply yields a response code, alias card number, reload key
 * and apply sequence. Callers fill head, reqBody, reqPP and reqPI through setBytes before getReq,
 * because getReq computes the CRC over the body as it stands at that moment. setRsp expects the
 * whole reply, header included, and reads at fixed offsets past the 116-byte header.
 */
package com.jy.sptcc.nfc.protocol;

import com.jy.sptcc.nfc.codec.ByteUtils;
import com.jy.sptcc.nfc.codec.HexUtils;

public class CVMMsg2309 extends CVMMsg {
    public CVMMsgHead head = new CVMMsgHead();
    public CVMMsgReq reqBody = new CVMMsgReq();
    public CVMMsgPhonePay reqPP = new CVMMsgPhonePay();
    public CVMMsgPhoneInfo reqPI = new CVMMsgPhoneInfo();
    public CVMMsgRsp rspBody = new CVMMsgRsp();

    @Override
    public byte[] getReq() {
        // At the fixed widths the body is 218 + 692 + 105 = 1015 bytes, so the header's length
        // field becomes "1127".
        byte[] body = HexUtils.concat(this.reqBody.getBytes(), this.reqPP.getBytes(), this.reqPI.getBytes());

        try {
            // The body's CRC32 is narrowed to int, turned into bytes, hex-encoded and stored as a
            // new MacCode array. If any step throws, only the stack trace is printed and MacCode
            // keeps its earlier content, so a request is still returned.
            this.head.MacCode = HexUtils.doubleHexEncode(ByteUtils.intToBytes((int) CrcUtil.mkCrc32(body)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return HexUtils.concat(this.head.getBytes(String.valueOf(body.length + PRE_HEADER_LEN)), body);
    }

    @Override
    public void setRsp(byte[] data) {
        this.rspBody.setBytes(data);
    }

    /**
     * Card state for the request, 218 bytes. Only the fields from ValidTerm onward are pre-filled;
     * the leading ones are all written by setBytes.
     */
    public static final class CVMMsgReq {
        public byte[] AliasCardNo;
        public byte[] CardBalance;
        public byte[] CardCount;
        public byte[] CardData;
        public byte[] CardICType;
        public byte[] CardType;
        public byte[] CenterSequence;
        public byte[] CityCode;
        public byte[] Forgiveamount;
        public byte[] KeyRandom;
        public byte[] LineRandom;
        public byte[] ReloadAmount;
        public byte[] ReloadSequenceNo;
        public byte[] ReloadTime;
        public byte[] Transactiontype;
        public byte[] ValidTerm;

        public CVMMsgReq() {
            this.CenterSequence = new byte[14];
            this.Transactiontype = new byte[4];
            this.AliasCardNo = new byte[20];
            this.CardType = new byte[2];
            this.CardCount = new byte[6];
            this.ReloadTime = new byte[14];
            this.ReloadSequenceNo = new byte[12];
            this.ReloadAmount = new byte[12];
            this.CardBalance = new byte[12];
            this.Forgiveamount = new byte[12];
            this.ValidTerm = new byte[8];
            this.CityCode = new byte[4];
            this.CardData = new byte[64];
            this.CardICType = new byte[2];
            this.KeyRandom = new byte[16];
            this.LineRandom = new byte[16];
            HexUtils.fillWithAsciiZero(this.ValidTerm);
            HexUtils.fillWithAsciiZero(this.CityCode);
            HexUtils.fillWithAsciiZero(this.CardData);
            HexUtils.fillWithAsciiZero(this.CardICType);
            HexUtils.fillWithAsciiZero(this.KeyRandom);
            HexUtils.fillWithAsciiZero(this.LineRandom);
        }

        public final byte[] getBytes() {
            return HexUtils.concat(this.CenterSequence,
                    this.Transactiontype,
                    this.AliasCardNo,
                    this.CardType,
                    this.CardCount,
                    this.ReloadTime,
                    this.ReloadSequenceNo,
                    this.ReloadAmount,
                    this.CardBalance,
                    this.Forgiveamount,
                    this.ValidTerm,
                    this.CityCode,
                    this.CardData,
                    this.CardICType,
                    this.KeyRandom,
                    this.LineRandom);
        }

        public final String getReloadTime() {
            return new String(ReloadTime);
        }

        /**
         * Needs ten args. args[0] is a time string of at least 8 characters: it is stored whole as
         * ReloadTime, and its first eight characters followed by six '0' characters make the
         * 14-character CenterSequence. CardICType is always the fixed "10".
         */
        public final void setBytes(String... args) {
            HexUtils.copyStringLeft(this.CenterSequence, args[0].substring(0, 8) + "000000");
            HexUtils.copyStringLeft(this.Transactiontype, "0000");
            HexUtils.copyStringLeft(this.AliasCardNo, args[1]);
            HexUtils.copyStringLeft(this.CardType, args[2]);
            HexUtils.copyStringLeft(this.CardCount, args[3]);
            HexUtils.copyStringLeft(this.ReloadTime, args[0]);
            HexUtils.copyStringLeft(this.ReloadSequenceNo, "0");
            HexUtils.copyStringLeft(this.ReloadAmount, args[4]);
            HexUtils.copyStringLeft(this.CardBalance, args[5]);
            HexUtils.copyStringLeft(this.Forgiveamount, args[6]);
            HexUtils.copyStringLeft(this.ValidTerm, args[7]);
            HexUtils.copyStringLeft(this.CityCode, args[8]);
            HexUtils.copyStringLeft(this.CardData, args[9]);
            HexUtils.copyStringLeft(this.CardICType, "10");
            HexUtils.copyStringLeft(this.KeyRandom, "0");
            HexUtils.copyStringLeft(this.LineRandom, "0");
        }
    }

    /**
     * Reply fields that setBytes copies from the contiguous offsets 116, 118, 138 and 234, so the
     * reply must hold at least 248 bytes.
     */
    public static final class CVMMsgRsp {
        public byte[] AliasCardNo;
        public byte[] ApplySequence;
        public byte[] ReloadKey;
        public byte[] ResponseCode;

        public CVMMsgRsp() {
            this.ResponseCode = new byte[2];
            this.AliasCardNo = new byte[20];
            this.ReloadKey = new byte[96];
            this.ApplySequence = new byte[14];
        }

        /**
         * These getters decode with the platform default charset.
         */
        public final String getAliasCardNo() {
            return new String(this.AliasCardNo);
        }

        public final String getApplySequence() {
            return new String(this.ApplySequence);
        }

        /**
         * Uses only the first eight bytes of the 96-byte ReloadKey, reads them as hex text and
         * returns the parsed bytes.
         */
        public final byte[] getReloadKey() {
            byte[] tmp = new byte[8];
            HexUtils.copyBytes(tmp, 0, this.ReloadKey, 0, tmp.length);
            return HexUtils.parseHex(new String(tmp));
        }

        public final String getResponseCode() {
            return new String(this.ResponseCode);
        }

        public final void setBytes(byte[] data) {
            HexUtils.copyBytes(this.ResponseCode, 0, data, 116, this.ResponseCode.length);
            HexUtils.copyBytes(this.AliasCardNo, 0, data, 118, this.AliasCardNo.length);
            HexUtils.copyBytes(this.ReloadKey, 0, data, 138, this.ReloadKey.length);
            HexUtils.copyBytes(this.ApplySequence, 0, data, 234, this.ApplySequence.length);
        }
    }
}
