/*
 * Builds and parses message 2317, a request keyed by login name and card number whose reply lists
 * up to five journal records. The request body is the short CVMMsgReq block followed by phone
 * info, sealed with a CRC in the header as in the other messages. setRsp reads fixed fields past
 * the header and then slices consecutive 120-byte records, which getJnl splits into six text
 * fields.
 */
package com.jy.sptcc.nfc.protocol;

import com.jy.sptcc.nfc.codec.ByteUtils;
import com.jy.sptcc.nfc.codec.HexUtils;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CVMMsg2317 extends CVMMsg {
    public CVMMsgHead head = new CVMMsgHead();
    public CVMMsgReq reqBody = new CVMMsgReq();
    public CVMMsgPhoneInfo reqPI = new CVMMsgPhoneInfo();
    public CVMMsgRsp rspBody = new CVMMsgRsp();

    @Override
    public byte[] getReq() {
        // The body is 58 + 105 = 163 bytes, so the length field is "275".
        byte[] body = HexUtils.concat(this.reqBody.getBytes(), this.reqPI.getBytes());
        try {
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

    public static final class CVMMsgReq {
        public byte[] CardNo;
        public byte[] CenterSequence;
        public byte[] LoginName;
        public byte[] Transactiontype;

        public CVMMsgReq() {
            this.CenterSequence = new byte[14];
            this.Transactiontype = new byte[4];
            this.LoginName = new byte[20];
            this.CardNo = new byte[20];
            HexUtils.fillWithAsciiZero(this.CenterSequence);
            HexUtils.fillWithAsciiZero(this.Transactiontype);
            HexUtils.fillWithAsciiZero(this.CardNo);
        }

        public final byte[] getBytes() {
            return HexUtils.concat(this.CenterSequence,
                    this.Transactiontype,
                    this.LoginName,
                    this.CardNo);
        }

        public final void setBytes(String... args) {
            // CenterSequence gets eight yyyyMMdd characters of the current time in a 14-byte
            // field, and Transactiontype keeps its ASCII-zero fill. CardNo is the one field
            // written with copyStringRight.
            HexUtils.copyStringLeft(this.CenterSequence, WSCMsg.getCurrentTimestamp("yyyyMMdd"));
            HexUtils.copyStringLeft(this.LoginName, args[0]);
            HexUtils.copyStringRight(this.CardNo, args[1]);
        }
    }

    public static final class CVMMsgRsp {
        public static final int JNL_LEN = 120;
        public byte[] Centdate;
        public byte[] Cenctlseq;
        public byte[] Desc;
        public byte[][] Jnl;
        public byte[] ResponseCode;
        public byte[] TotNum;

        public CVMMsgRsp() {
            this.ResponseCode = new byte[2];
            this.Desc = new byte[40];
            this.Centdate = new byte[8];
            this.Cenctlseq = new byte[12];
            this.TotNum = new byte[12];
        }

        /**
         * Returns one String[] per record, using the same capped count that sized Jnl in setBytes.
         * Before setBytes, TotNum holds zero bytes, and parsing it throws NumberFormatException.
         */
        public final List getJnl() {
            List list = new ArrayList();
            int n = getTotNum();
            for (int i = 0; i < n; i++) {
                list.add(getJnl(i));
            }
            return list;
        }

        /**
         * Round-trips the record through hex back to text, then cuts it at 14, 28, 36, 48 and 60.
         * This gives widths 14, 14, 8, 12 and 12, plus a trimmed remainder; i must be below
         * Jnl.length.
         */
        public final String[] getJnl(int i) {
            String entry = HexUtils.hexToAscii(HexUtils.toHex(Jnl[i]));
            return new String[]{entry.substring(0, 14), entry.substring(14, 28), entry.substring(28, 36), entry.substring(36, 48), entry.substring(48, 60), entry.substring(60).trim()};
        }

        public final String getResponseCode() {
            return new String(ResponseCode);
        }

        /**
         * TotNum is parsed as a decimal integer, so its 12 characters must be digits (leading
         * zeros are fine). Any value above 5 is capped at 5 and logged as an error, and both
         * setBytes and getJnl() count records through this cap.
         */
        public final int getTotNum() {
            int i;
            if (Integer.parseInt(new String(TotNum)) > 5) {
                i = 5;
                Log.e("可疑记录数过大", ">>" + Integer.parseInt(new String(TotNum)));
            } else {
                i = Integer.parseInt(new String(TotNum));
            }
            return i;
        }

        public final void setBytes(byte[] data) {
            HexUtils.copyBytes(this.ResponseCode, 0, data, 116, this.ResponseCode.length);
            HexUtils.copyBytes(this.Desc, 0, data, 118, this.Desc.length);
            HexUtils.copyBytes(this.Centdate, 0, data, 158, this.Centdate.length);
            HexUtils.copyBytes(this.Cenctlseq, 0, data, 166, this.Cenctlseq.length);
            HexUtils.copyBytes(this.TotNum, 0, data, 178, this.TotNum.length);
            // Record i starts at 190 + 120*i, right after TotNum (178 + 12). With the cap of 5,
            // the last record ends at 790, so data must be at least 190 + 120 × count bytes long.
            this.Jnl = new byte[getTotNum()][];
            for (int i = 0; i < this.Jnl.length; i++) {
                this.Jnl[i] = new byte[JNL_LEN];
                HexUtils.copyBytes(this.Jnl[i], 0, data, (JNL_LEN * i) + 190, JNL_LEN);
            }
        }
    }
}
