/*
 * Builds the reload-confirmation request and parses its reply. getReq joins reqBody and reqPI,
 * puts a CRC32 of that body into the header's MacCode, and puts the header, built with a decimal
 * length, in front. setRsp copies five fixed slices of the reply into rspBody. reqBody.setBytes,
 * given the time, card number and random value, must run before getReq.
 */
package com.jy.sptcc.nfc.protocol;

import com.jy.sptcc.nfc.codec.ByteUtils;
import com.jy.sptcc.nfc.codec.HexUtils;

/**
 * 充值确认
 */
public class CVMMsg2329 extends CVMMsg {
    public CVMMsgHead head = new CVMMsgHead(); // 头部
    public CVMMsgReq reqBody = new CVMMsgReq(); // 请求报文体
    public CVMMsgRsp rspBody = new CVMMsgRsp(); // 响应报文体
    public CVMMsgPhoneInfo reqPI = new CVMMsgPhoneInfo();// 手机信息

    /**
     * 取请求报文字节
     * 
     * @return
     */
    @Override
    public byte[] getReq() {
        // 请求数据
        byte[] body = HexUtils.concat(reqBody.getBytes(), reqPI.getBytes());

        // 校验码
        try {
            // MacCode must be set before head.getBytes below, and it holds the low 32 bits of the
            // body's CRC.
            head.MacCode = HexUtils.doubleHexEncode(ByteUtils.intToBytes((int) CrcUtil.mkCrc32(body)));
        } catch (Exception e) {
            // On failure the trace is printed and the header keeps its earlier MacCode.
            e.printStackTrace();
        }

        // The fixed reqBody is 48 bytes (14+4+20+2+8), before reqPI and PRE_HEADER_LEN are added.
        String len = String.valueOf(body.length + PRE_HEADER_LEN);

        // 报文格式:头部+报文体
        return HexUtils.concat(head.getBytes(len), body);
    }

    /**
     * 设置响应报文字节
     * 
     * @param rsp
     */
    @Override
    public void setRsp(byte[] rsp) {
        rspBody.setBytes(rsp);
    }

    /**
     * 请求报文体
     * 
     */
    public static final class CVMMsgReq {
        public byte[] CenterSequence; // 中心流水
        public byte[] TransactionType; // 交易类型
        public byte[] AliasCardNo; // 卡标识
        public byte[] CardICType; // 卡介质的类型
        public byte[] Random; // 随机数

        /**
         * 构造
         */
        public CVMMsgReq() {
            // No field here gets an ASCII '0' fill, so all five stay zero bytes until setBytes
            // writes them.
            CenterSequence = new byte[14];
            TransactionType = new byte[4];
            AliasCardNo = new byte[20];
            CardICType = new byte[2];
            Random = new byte[8];
        }

        /**
         * 取请求报文字节
         * 
         * @return
         */
        public final byte[] getBytes() {
            return HexUtils.concat(CenterSequence, TransactionType, AliasCardNo, CardICType, Random);
        }

        /**
         * 设置请求报文字节
         * 
         * @param args
         *            参数数组 0-充值时间 1-卡号 2-随机数
         */
        public final void setBytes(String... args) {
            // args needs three entries. args[0] must have at least 8 characters, or substring
            // throws; its first 8 plus "000000" exactly fill the 14 bytes.
            HexUtils.copyStringLeft(CenterSequence, args[0].substring(0, 8) + "000000");
            HexUtils.copyStringLeft(TransactionType, "0000");
            HexUtils.copyStringLeft(AliasCardNo, args[1]);
            // CardICType is always "10" and TransactionType is always "0000", whatever args holds.
            HexUtils.copyStringLeft(CardICType, "10");
            HexUtils.copyStringLeft(Random, args[2]);
        }
    }

    /**
     * 响应报文体
     * 
     */
    public static final class CVMMsgRsp {
        public byte[] ResponseCode; // 响应代码
        public byte[] AliasCardNo; // 卡标识号
        public byte[] CmdMac; // Mac校验结果
        public byte[] EXPTIME; // 过期时间
        public byte[] ApplySequence; // 申请流水

        /**
         * 构造
         */
        public CVMMsgRsp() {
            ResponseCode = new byte[2];
            AliasCardNo = new byte[20];
            CmdMac = new byte[8];
            EXPTIME = new byte[8];
            ApplySequence = new byte[14];
        }

        /**
         * 取卡标识
         * 
         * @return
         */
        public final byte[] getAliasCardNo() {
            // Returns the field's own array rather than a string, as getApplySequence does, so a
            // caller that changes it changes rspBody.
            return AliasCardNo;
        }

        /**
         * 取申请流水
         * 
         * @return
         */
        public final byte[] getApplySequence() {
            return ApplySequence;
        }

        /**
         * 取Mac校验结果
         * 
         * @return
         */
        public final String getCmdMac() {
            return new String(CmdMac);
        }

        /**
         * 取过期时间
         * 
         * @return
         */
        public final String getEXPTIME() {
            return new String(EXPTIME);
        }

        /**
         * 取响应码
         * 
         * @return
         */
        public final String getResponseCode() {
            return new String(ResponseCode);
        }

        /**
         * 设置响应报文字节
         * 
         * @param data
         *            数据
         */
        public final void setBytes(byte[] data) {
            // The slices are contiguous from byte 116: ResponseCode 116..117, AliasCardNo
            // 118..137, CmdMac 138..145, EXPTIME 146..153, ApplySequence 154..167. Each offset is
            // written as a position times two.
            HexUtils.copyBytes(ResponseCode, 0, data, 58 * 2, ResponseCode.length);
            HexUtils.copyBytes(AliasCardNo, 0, data, 59 * 2, AliasCardNo.length);
            HexUtils.copyBytes(CmdMac, 0, data, 69 * 2, CmdMac.length);
            HexUtils.copyBytes(EXPTIME, 0, data, 73 * 2, EXPTIME.length);
            HexUtils.copyBytes(ApplySequence, 0, data, 77 * 2, ApplySequence.length);
        }
    }
}
