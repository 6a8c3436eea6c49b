/*
 * Builds and parses message 2310. The request carries card state, the apply sequence, the TAC and
 * a 32-byte Block8 value, followed by phone info; the reply returns the host's record of the
 * reload. As with the other messages, head, reqBody and reqPI are filled through setBytes before
 * getReq, so the CRC covers the final body. setRsp copies reply fields from fixed offsets past the
 * 116-byte header. Callers then read them through the public arrays or getResponseCode.
 */
package com.jy.sptcc.nfc.protocol;

import com.jy.sptcc.nfc.codec.ByteUtils;
import com.jy.sptcc.nfc.codec.HexUtils;

public class CVMMsg2310 extends CVMMsg {
    public static final int REQ_BODY_LEN = 218;
    public CVMMsgHead head = new CVMMsgHead();
    public CVMMsgReq reqBody = new CVMMsgReq();
    public CVMMsgPhoneInfo reqPI = new CVMMsgPhoneInfo();
    public CVMMsgRsp rspBody = new CVMMsgRsp();

    public byte[] getReq() {
        // At the fixed widths the body is 305 + 105 = 410 bytes, so the length field sent is
        // "522".
        byte[] body = HexUtils.concat(this.reqBody.getBytes(), this.reqPI.getBytes());
        try {
            // This is the same CRC32-to-MacCode step as in the other messages. A failure is only
            // printed and leaves the previous MacCode in place.
            this.head.MacCode = HexUtils.doubleHexEncode(ByteUtils.intToBytes((int) CrcUtil.mkCrc32(body)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return HexUtils.concat(this.head.getBytes(String.valueOf(body.length + PRE_HEADER_LEN)), body);
    }

    public void setRsp(byte[] data) {
        this.rspBody.setBytes(data);
    }

    /**
     * Request block of 305 bytes. It opens with the same twelve fields, at the same widths, as the
     * 2309 request, then appends the apply sequence, write state, TAC, Block8, the
     * saved-transaction fields and identity fields.
     */
    public static final class CVMMsgReq {
        public byte[] AliasCardNo;
        public byte[] ApplySequence;
        public byte[] BlockMAC;
        public byte[] Block8;
        public byte[] CardBalance;
        public byte[] CardCount;
        public byte[] CardICType;
        public byte[] CardType;
        public byte[] CenterSequence;
        public byte[] CityCode;
        public byte[] Forgiveamount;
        public byte[] KeyRandom;
        public byte[] LineRandom;
        public byte[] PID;
        public byte[] PIDtype;
        public byte[] ReloadAmount;
        public byte[] ReloadSequenceNo;
        public byte[] ReloadTime;
        public byte[] Reserveddata;
        public byte[] SaveBalBef;
        public byte[] SaveCounter;
        public byte[] SaveDateTime;
        public byte[] SaveOprId;
        public byte[] SavePosId;
        public byte[] SaveTxnAmt;
        public byte[] TAC;
        public byte[] Transactiontype;
        public byte[] UnlockFlag;
        public byte[] ValidTerm;
        public byte[] WriteState;

        /**
         * Pre-fills every field that setBytes never writes (WriteState, BlockMAC, the Save*
         * fields, PIDtype, PID, Reserveddata, UnlockFlag), plus KeyRandom and LineRandom. The
         * unwritten fields therefore serialize as ASCII zeros at full width.
         */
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
            this.ApplySequence = new byte[14];
            this.WriteState = new byte[2];
            this.TAC = new byte[8];
            this.Block8 = new byte[32];
            this.BlockMAC = new byte[8];
            this.KeyRandom = new byte[16];
            this.LineRandom = new byte[16];
            this.SaveOprId = new byte[8];
            this.SavePosId = new byte[8];
            this.SaveCounter = new byte[6];
            this.SaveBalBef = new byte[8];
            this.SaveTxnAmt = new byte[8];
            this.SaveDateTime = new byte[14];
            this.PIDtype = new byte[1];
            this.PID = new byte[20];
            this.CardICType = new byte[2];
            this.Reserveddata = new byte[12];
            this.UnlockFlag = new byte[2];
            HexUtils.fillWithAsciiZero(this.WriteState);
            HexUtils.fillWithAsciiZero(this.BlockMAC);
            HexUtils.fillWithAsciiZero(this.KeyRandom);
            HexUtils.fillWithAsciiZero(this.LineRandom);
            HexUtils.fillWithAsciiZero(this.SaveOprId);
            HexUtils.fillWithAsciiZero(this.SavePosId);
            HexUtils.fillWithAsciiZero(this.SaveCounter);
            HexUtils.fillWithAsciiZero(this.SaveBalBef);
            HexUtils.fillWithAsciiZero(this.SaveTxnAmt);
            HexUtils.fillWithAsciiZero(this.SaveDateTime);
            HexUtils.fillWithAsciiZero(this.PIDtype);
            HexUtils.fillWithAsciiZero(this.PID);
            HexUtils.fillWithAsciiZero(this.Reserveddata);
            HexUtils.fillWithAsciiZero(this.UnlockFlag);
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
                    this.ApplySequence,
                    this.WriteState,
                    this.TAC,
                    this.Block8,
                    this.BlockMAC,
                    this.KeyRandom,
                    this.LineRandom,
                    this.SaveOprId,
                    this.SavePosId,
                    this.SaveCounter,
                    this.SaveBalBef,
                    this.SaveTxnAmt,
                    this.SaveDateTime,
                    this.PIDtype,
                    this.PID,
                    this.CardICType,
                    this.Reserveddata,
                    this.UnlockFlag);
        }

        /**
         * Needs twelve args. args[0]..args[8] map as in the 2309 request, with args[0] serving as
         * both ReloadTime and the source of CenterSequence's first eight characters. args[9] is
         * the TAC, args[10] the Block8 text and args[11] the apply sequence, which is serialized
         * before TAC despite its higher index.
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
            HexUtils.copyStringLeft(this.ApplySequence, args[11]);
            HexUtils.copyStringLeft(this.TAC, args[9]);
            HexUtils.copyStringLeft(this.Block8, args[10]);
            HexUtils.copyStringLeft(this.CardICType, "10");
            HexUtils.copyStringLeft(this.KeyRandom, "0");
            HexUtils.copyStringLeft(this.LineRandom, "0");
        }
    }

    /**
     * Reply fields laid end to end from offset 116 to 220 (widths 2, 14, 20, 6, 14, 12, 12, 12,
     * 12), so the reply must hold at least 220 bytes.
     */
    public static final class CVMMsgRsp {
        public byte[] AccountBalance;
        public byte[] AliasCardNo;
        public byte[] CardCount;
        public byte[] HostTime;
        public byte[] ReloadAmount;
        public byte[] ReloadSequenceNo;
        public byte[] ReloadTime;
        public byte[] ResponseCode;
        public byte[] TACCheck;

        public CVMMsgRsp() {
            this.ResponseCode = new byte[2];
            this.HostTime = new byte[14];
            this.AliasCardNo = new byte[20];
            this.CardCount = new byte[6];
            this.ReloadTime = new byte[14];
            this.ReloadSequenceNo = new byte[12];
            this.ReloadAmount = new byte[12];
            this.AccountBalance = new byte[12];
            this.TACCheck = new byte[12];
        }

        /**
         * This is the only getter; the other reply fields are read as raw public arrays.
         */
        public final String getResponseCode() {
            return new String(ResponseCode);
        }

        /**
         * Each offset is the previous offset plus the previous field's width. For example,
         * HostTime sits at 118 = 116 + 2 and TACCheck at 208 = 196 + 12, so resizing one field
         * means shifting every offset after it.
         */
        public final void setBytes(byte[] data) {
            HexUtils.copyBytes(this.ResponseCode, 0, data, 116, this.ResponseCode.length);
            HexUtils.copyBytes(this.HostTime, 0, data, 118, this.HostTime.length);
            HexUtils.copyBytes(this.AliasCardNo, 0, data, 132, this.AliasCardNo.length);
            HexUtils.copyBytes(this.CardCount, 0, data, 152, this.CardCount.length);
            HexUtils.copyBytes(this.ReloadTime, 0, data, 158, this.ReloadTime.length);
            HexUtils.copyBytes(this.ReloadSequenceNo, 0, data, 172, this.ReloadSequenceNo.length);
            HexUtils.copyBytes(this.ReloadAmount, 0, data, 184, this.ReloadAmount.length);
            HexUtils.copyBytes(this.AccountBalance, 0, data, 196, this.AccountBalance.length);
            HexUtils.copyBytes(this.TACCheck, 0, data, 208, this.TACCheck.length);
        }
    }
}
