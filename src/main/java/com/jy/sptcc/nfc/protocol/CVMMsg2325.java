/*
 * Builds the request for this message type and reads fields from its reply. getReq joins the
 * request body and the phone-info bytes, stores a CRC32 of them in the header's MacCode, and puts
 * the header, built with a decimal length, in front. setRsp copies fixed slices of a reply into
 * rspBody. reqBody and reqPI must be filled before getReq, because their bytes are read at call
 * time.
 */
package com.jy.sptcc.nfc.protocol;

import com.jy.sptcc.nfc.codec.ByteUtils;
import com.jy.sptcc.nfc.codec.HexUtils;

/**
 * 注销
 */
public class CVMMsg2325 extends CVMMsg {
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
            // The CRC covers only the body, and it must be set before head.getBytes below so that
            // the header carries it. The long result is narrowed to its low 32 bits before it is
            // turned into bytes and hex-encoded.
            head.MacCode = HexUtils.doubleHexEncode(ByteUtils.intToBytes((int) CrcUtil.mkCrc32(body)));
        } catch (Exception e) {
            // If this fails, the stack trace is printed and the header keeps whatever MacCode it
            // already had.
            e.printStackTrace();
        }

        // The fixed request body is 102 bytes (14+4+20+2+2+60), plus reqPI's bytes, plus
        // PRE_HEADER_LEN.
        String len = String.valueOf(body.length + PRE_HEADER_LEN);
        System.out.println(this.getClass().getSimpleName() + " req len:" + len);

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
    public final class CVMMsgReq {
        public byte[] CenterSequence; // 中心流水
        public byte[] TransactionType; // 交易类型
        public byte[] PhoneNo; // 手机号
        public byte[] HbType; // 货币编号
        public byte[] HbNum; // 货币序列号
        public byte[] Note; // 备注

        /**
         * 构造
         */
        public CVMMsgReq() {
            CenterSequence = new byte[14];
            TransactionType = new byte[4];
            PhoneNo = new byte[20];
            HbType = new byte[2];
            HbNum = new byte[2];
            Note = new byte[60];

            // TransactionType is never written by setBytes, so it always goes out as these ASCII
            // '0' characters.
            HexUtils.fillWithAsciiZero(CenterSequence);
            HexUtils.fillWithAsciiZero(TransactionType);
        }

        /**
         * 取请求报文字节
         * 
         * @return
         */
        public final byte[] getBytes() {
            return HexUtils.concat(CenterSequence, TransactionType, PhoneNo, HbType, HbNum, Note);
        }

        /**
         * 设置请求报文字节
         * 
         * @param args
         *            参数数组 0-手机号 1-货币编号 2-货币序列编号 3-备注
         */
        public final void setBytes(String... args) {
            // CenterSequence gets only an 8-character yyyyMMdd date in its 14 bytes. args must
            // have at least four entries, or indexing throws ArrayIndexOutOfBoundsException.
            HexUtils.copyStringLeft(CenterSequence, WSCMsg.getCurrentTimestamp("yyyyMMdd"));
            HexUtils.copyStringLeft(PhoneNo, args[0]);
            HexUtils.copyStringLeft(HbType, args[1]);
            HexUtils.copyStringLeft(HbNum, args[2]);
            HexUtils.copyStringLeft(Note, args[3]);
        }
    }

    /**
     * 响应报文体
     * 
     */
    public final class CVMMsgRsp {
        public byte[] ResponseCode; // 返回代码
        public byte[] Desc; // 说明
        public byte[] Centdate; // 服务平台清算日期
        public byte[] Cenctlseq; // 交易流水号

        /**
         * 构造
         */
        public CVMMsgRsp() {
            ResponseCode = new byte[2];
            Desc = new byte[40];
            Centdate = new byte[8];
            Cenctlseq = new byte[12];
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
            // The slices lie back to back, each offset written as a position times two:
            // ResponseCode 116..117, Desc 118..157, Centdate 158..165, Cenctlseq 166..177.
            HexUtils.copyBytes(ResponseCode, 0, data, 58 * 2, ResponseCode.length);
            HexUtils.copyBytes(Desc, 0, data, 59 * 2, Desc.length);
            HexUtils.copyBytes(Centdate, 0, data, 79 * 2, Centdate.length);
            HexUtils.copyBytes(Cenctlseq, 0, data, 83 * 2, Cenctlseq.length);
        }
    }
}
