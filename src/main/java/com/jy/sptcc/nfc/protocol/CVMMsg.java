/*
 * Defines the fixed-width byte layout shared by the CVM messages: each concrete message builds its
 * request in getReq and reads a reply in setRsp. The nested header, phone-info and phone-pay
 * blocks each hold one byte array per field at a fixed width. Each block takes caller strings
 * through setBytes and serializes by concatenating its fields in the order listed in getBytes. A
 * subclass joins its body blocks, stamps a CRC into the header's MacCode and puts the header in
 * front. Field widths and concatenation order together are the wire format, so changing either
 * shifts every later offset.
 */
package com.jy.sptcc.nfc.protocol;

import android.os.Build;

import com.jy.sptcc.nfc.codec.HexUtils;

public abstract class CVMMsg {
    /**
     * Mutable and shared by all instances; it is read into CVMMsgPhoneInfo.appver on each setBytes
     * call, so it must be assigned before phone info is filled.
     */
    public static String APP_VER = "0";
    public static final String MER_NO = "00095000007";
    public static final String MER_NO_ETC = "200095070001";
    /**
     * The serialized header is 116 bytes (4+4+1+4+12+16+11+8+8+32+8+8), and 112 is that total
     * without the leading 4-byte length prefix. Subclasses send body.length + 112 as the length,
     * and replies are read from offset 116, right after the header.
     */
    public static final int PRE_HEADER_LEN = 112;
    public static final String POST_NO_ETC = "00095070001";

    public abstract byte[] getReq();

    public abstract void setRsp(byte[] data);

    /**
     * Every field is pre-filled with ASCII zeros, so fields setBytes never writes, such as RANDOM,
     * still serialize at full width.
     */
    public static final class CVMMsgHead {
        public byte[] CompanyCode;
        public byte[] MacCode;
        public byte[] OprCode;
        public byte[] RANDOM;
        public byte[] RecordLen;
        public byte[] RecordSequence;
        public byte[] RequestFlag;
        public byte[] SAMId;
        public byte[] TerminalCode;
        public byte[] reserveddata;
        public byte[] transcode;

        public CVMMsgHead() {
            this.transcode = new byte[4];
            this.RequestFlag = new byte[1];
            this.RecordLen = new byte[4];
            this.SAMId = new byte[12];
            this.RANDOM = new byte[16];
            this.CompanyCode = new byte[11];
            this.TerminalCode = new byte[8];
            this.OprCode = new byte[8];
            this.reserveddata = new byte[32];
            this.RecordSequence = new byte[8];
            this.MacCode = new byte[8];
            HexUtils.fillWithAsciiZero(this.transcode);
            HexUtils.fillWithAsciiZero(this.RequestFlag);
            HexUtils.fillWithAsciiZero(this.RecordLen);
            HexUtils.fillWithAsciiZero(this.SAMId);
            HexUtils.fillWithAsciiZero(this.RANDOM);
            HexUtils.fillWithAsciiZero(this.CompanyCode);
            HexUtils.fillWithAsciiZero(this.TerminalCode);
            HexUtils.fillWithAsciiZero(this.OprCode);
            HexUtils.fillWithAsciiZero(this.reserveddata);
            HexUtils.fillWithAsciiZero(this.RecordSequence);
            HexUtils.fillWithAsciiZero(this.MacCode);
        }

        /**
         * Stores recLen in RecordLen and then emits RecordLen twice: once as the leading prefix
         * and again inside the header after RequestFlag.
         */
        public final byte[] getBytes(String recLen) {
            HexUtils.copyStringRight(this.RecordLen, recLen);
            return HexUtils.concat(this.RecordLen, this.transcode, this.RequestFlag, this.RecordLen, this.SAMId, this.RANDOM, this.CompanyCode, this.TerminalCode, this.OprCode, this.reserveddata, this.RecordSequence,
                    this.MacCode);
        }

        /**
         * args[0] is the transaction code and args[1] the SAM id. args[1] needs at least 4
         * characters, because its tail after the first four fills both TerminalCode and OprCode.
         * MacCode is left for the subclass's getReq to set.
         */
        public final void setBytes(String... args) {
            HexUtils.copyStringLeft(this.transcode, args[0]);
            HexUtils.copyStringLeft(this.RequestFlag, "0");
            HexUtils.copyStringLeft(this.SAMId, args[1]);
            HexUtils.copyStringLeft(this.CompanyCode, CVMMsg.MER_NO);
            HexUtils.copyStringLeft(this.TerminalCode, args[1].substring(4));
            HexUtils.copyStringLeft(this.OprCode, args[1].substring(4));
            HexUtils.copyStringLeft(this.reserveddata, "0");
            HexUtils.copyStringLeft(this.RecordSequence, "0");
        }
    }

    /**
     * Device block appended to every request body shown, 105 bytes (16+12+20+20+10+15+12). Unlike
     * the other blocks, its arrays are not pre-filled with ASCII zeros.
     */
    public static final class CVMMsgPhoneInfo {
        public byte[] IMEI;
        public byte[] Ipaddr;
        public byte[] Macaddr;
        public byte[] Model;
        public byte[] OSVer;
        public byte[] PHONE;
        public byte[] appver;

        public CVMMsgPhoneInfo() {
            this.IMEI = new byte[16];
            this.PHONE = new byte[12];
            this.Model = new byte[20];
            this.OSVer = new byte[20];
            this.appver = new byte[10];
            this.Ipaddr = new byte[15];
            this.Macaddr = new byte[12];
        }

        public final byte[] getBytes() {
            return HexUtils.concat(this.IMEI, this.PHONE, this.Model, this.OSVer, this.appver, this.Ipaddr, this.Macaddr);
        }

        /**
         * args[1] is optional; when it is absent, a placeholder number is written as PHONE. Model
         * and OS version are read from android.os.Build at call time, and both addresses are
         * written as "0".
         */
        public final void setBytes(String... args) {
            HexUtils.copyStringLeft(this.IMEI, args[0]);
            if (args.length > 1) {
                HexUtils.copyStringLeft(this.PHONE, args[1]);
            } else {
                HexUtils.copyStringLeft(this.PHONE, "12345678901");
            }
            HexUtils.copyStringLeft(this.Model, Build.MODEL);
            HexUtils.copyStringLeft(this.OSVer, Build.VERSION.RELEASE);
            HexUtils.copyStringLeft(this.appver, CVMMsg.APP_VER);
            HexUtils.copyStringLeft(this.Ipaddr, "0");
            HexUtils.copyStringLeft(this.Macaddr, "0");
        }
    }

    /**
     * Payment block used by the 2309 request, 692 bytes in all, of which 512 are for Sign.
     */
    public static final class CVMMsgPhonePay {
        public byte[] MerNo;
        public byte[] MessageTypeIdentifier;
        public byte[] PayAmt;
        public byte[] PayCash;
        public byte[] PayOrder;
        public byte[] PayResult;
        public byte[] PaySdate;
        public byte[] Paydate;
        public byte[] Paytime;
        public byte[] Payseq;
        public byte[] Payment;
        public byte[] Remark;
        public byte[] Sign;
        public byte[] Transdate;
        public byte[] Transtime;

        /**
         * Every field that is not pre-filled here is written by setBytes.
         */
        public CVMMsgPhonePay() {
            this.MessageTypeIdentifier = new byte[4];
            this.LoginName = new byte[20];
            this.PayOrder = new byte[20];
            this.MerNo = new byte[20];
            this.Payment = new byte[4];
            this.PayAmt = new byte[12];
            this.PayResult = new byte[2];
            this.Transdate = new byte[8];
            this.Transtime = new byte[6];
            this.Paydate = new byte[8];
            this.Paytime = new byte[6];
            this.Payseq = new byte[30];
            this.PaySdate = new byte[8];
            this.PayCash = new byte[12];
            this.Sign = new byte[512];
            this.Remark = new byte[20];
            HexUtils.fillWithAsciiZero(this.Transdate);
            HexUtils.fillWithAsciiZero(this.Transtime);
            HexUtils.fillWithAsciiZero(this.Paydate);
            HexUtils.fillWithAsciiZero(this.Paytime);
            HexUtils.fillWithAsciiZero(this.PaySdate);
            HexUtils.fillWithAsciiZero(this.PayCash);
            HexUtils.fillWithAsciiZero(this.Sign);
            HexUtils.fillWithAsciiZero(this.Remark);
        }

        /**
         * Declared after the constructor but allocated in it, and serialized second, right after
         * MessageTypeIdentifier.
         */
        public byte[] LoginName;

        public final byte[] getBytes() {
            return HexUtils.concat(this.MessageTypeIdentifier,
                    this.LoginName,
                    this.PayOrder,
                    this.MerNo,
                    this.Payment,
                    this.PayAmt,
                    this.PayResult,
                    this.Transdate,
                    this.Transtime,
                    this.Paydate,
                    this.Paytime,
                    this.Payseq,
                    this.PaySdate,
                    this.PayCash,
                    this.Sign,
                    this.Remark);
        }

        /**
         * Needs six args (args[0]..args[5]). MessageTypeIdentifier and PayResult are fixed, and
         * the date, time, cash, sign and remark fields keep their ASCII-zero fill.
         */
        public final void setBytes(String... args) {
            HexUtils.copyStringLeft(this.MessageTypeIdentifier, "0011");
            HexUtils.copyStringLeft(this.LoginName, args[0]);
            HexUtils.copyStringLeft(this.PayOrder, args[1]);
            HexUtils.copyStringLeft(this.MerNo, args[2]);
            HexUtils.copyStringLeft(this.Payment, args[3]);
            HexUtils.copyStringLeft(this.PayAmt, args[4]);
            HexUtils.copyStringLeft(this.PayResult, "01");
            HexUtils.copyStringLeft(this.Payseq, args[5]);
        }
    }
}
