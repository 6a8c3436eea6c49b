/*
 * Builds the card-read request and parses its reply. getReq joins reqBody, reqPP and reqPI in that
 * order, puts a CRC32 of the joined body into the header's MacCode, then puts the header, built
 * with a decimal length, in front. setRsp copies fixed slices of the reply into rspBody. Its
 * getters return those slices as strings, or as decoded bytes for the reload key. reqBody.setBytes
 * must run before getReq for the request to carry card data.
 */
package com.jy.sptcc.nfc.protocol;

import com.jy.sptcc.nfc.codec.ByteUtils;
import com.jy.sptcc.nfc.codec.HexUtils;

/**
 * 卡读取
 */
public class CVMMsg2327 extends CVMMsg {
    public CVMMsgHead head = new CVMMsgHead(); // 头部
    public CVMMsgReq reqBody = new CVMMsgReq(); // 请求报文体
    public CVMMsgRsp rspBody = new CVMMsgRsp(); // 响应报文体
    public CVMMsgPhonePay reqPP = new CVMMsgPhonePay();// 手机支付信息
    public CVMMsgPhoneInfo reqPI = new CVMMsgPhoneInfo();// 手机信息

    /**
     * 取请求报文字节
     * 
     * @return
     */
    @Override
    public byte[] getReq() {
        // 请求数据
        byte[] body = HexUtils.concat(reqBody.getBytes(), reqPP.getBytes(), reqPI.getBytes());

        // 校验码
        try {
            // MacCode is computed from the finished body and assigned before head.getBytes runs.
            // The long CRC is narrowed to its low 32 bits.
            head.MacCode = HexUtils.doubleHexEncode(ByteUtils.intToBytes((int) CrcUtil.mkCrc32(body)));
        } catch (Exception e) {
            // On failure the trace is printed and the header is built with its earlier MacCode.
            e.printStackTrace();
        }

        // The fixed reqBody adds 218 bytes. reqPP and reqPI add their own lengths, and
        // PRE_HEADER_LEN is added on top.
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
    public final class CVMMsgReq {
        /**
         * As a non-static inner class, CVMMsgReq can only be created through an enclosing
         * CVMMsg2327 instance; the same holds for CVMMsgRsp.
         */
        public byte[] CenterSequence; // 中心流水
        public byte[] Transactiontype; // 交易类型
        public byte[] AliasCardNo; // 卡标识
        public byte[] CardType; // 卡类型
        public byte[] CardCount; // 卡计数
        public byte[] ReloadTime; // 充值处理时间
        public byte[] ReloadSequenceNo; // 充值处理序列号
        public byte[] ReloadAmount; // 卡充值金额
        public byte[] CardBalance; // 卡余额
        public byte[] Forgiveamount; // 充值无效金额
        public byte[] ValidTerm; // 卡有效期
        public byte[] CityCode; // 城市代码
        public byte[] CardData; // 卡数据
        public byte[] CardICType; // 卡介质的类型
        public byte[] KeyRandom; // 密钥随机数
        public byte[] LineRandom; // 线路随机数

        /**
         * 构造
         */
        public CVMMsgReq() {
            CenterSequence = new byte[14];
            Transactiontype = new byte[4];
            AliasCardNo = new byte[20];
            CardType = new byte[2];
            CardCount = new byte[6];
            ReloadTime = new byte[14];
            ReloadSequenceNo = new byte[12];
            ReloadAmount = new byte[12];
            CardBalance = new byte[12];
            Forgiveamount = new byte[12];
            ValidTerm = new byte[8];
            CityCode = new byte[4];
            CardData = new byte[64];
            CardICType = new byte[2];
            KeyRandom = new byte[16];
            LineRandom = new byte[16];

            // setBytes writes every field, so this ASCII '0' fill only reaches the wire if
            // getBytes is called without setBytes. In that case the unfilled fields go out as zero
            // bytes.
            HexUtils.fillWithAsciiZero(ValidTerm);
            HexUtils.fillWithAsciiZero(CityCode);
            HexUtils.fillWithAsciiZero(CardData);
            HexUtils.fillWithAsciiZero(CardICType);
            HexUtils.fillWithAsciiZero(KeyRandom);
            HexUtils.fillWithAsciiZero(LineRandom);
        }

        /**
         * 取请求报文字节
         * 
         * @return
         */
        public final byte[] getBytes() {
            // The argument order here is the wire order; offsets inside the body are running sums
            // of the field lengths.
            return HexUtils.concat(CenterSequence, Transactiontype, AliasCardNo, CardType, CardCount, ReloadTime,
                    ReloadSequenceNo, ReloadAmount, CardBalance, Forgiveamount, ValidTerm, CityCode, CardData,
                    CardICType, KeyRandom, LineRandom);
        }

        /**
         * 取充值处理时间
         * 
         * @return
         */
        public final String getReloadTime() {
            return new String(ReloadTime);
        }

        /**
         * 设置请求报文字节
         * 
         * @param args
         *            参数数组 0-充值时间 1-安全芯片号 2-IC卡类型 3-卡计数 4-充值金额 5-卡可用余额
         *            6-充值无效金额 7-卡有效期 8-城市代码 9-卡数据
         */
        public final void setBytes(String... args) {
            // args[0] must have at least 8 characters, or substring throws
            // StringIndexOutOfBoundsException. Its first 8 characters plus "000000" give exactly
            // the 14 characters of CenterSequence, and the whole of args[0] also goes into
            // ReloadTime. args needs ten entries.
            HexUtils.copyStringLeft(CenterSequence, args[0].substring(0, 8) + "000000");
            HexUtils.copyStringLeft(Transactiontype, "0000");
            HexUtils.copyStringLeft(AliasCardNo, args[1]);
            HexUtils.copyStringLeft(CardType, args[2]);
            HexUtils.copyStringLeft(CardCount, args[3]);
            HexUtils.copyStringLeft(ReloadTime, args[0]);
            HexUtils.copyStringLeft(ReloadSequenceNo, "0");
            HexUtils.copyStringLeft(ReloadAmount, args[4]);
            HexUtils.copyStringLeft(CardBalance, args[5]);
            HexUtils.copyStringLeft(Forgiveamount, args[6]);
            HexUtils.copyStringLeft(ValidTerm, args[7]);
            HexUtils.copyStringLeft(CityCode, args[8]);
            HexUtils.copyStringLeft(CardData, args[9]);
            // These values are fixed and independent of args, as are Transactiontype "0000" and
            // ReloadSequenceNo "0".
            HexUtils.copyStringLeft(CardICType, "10");
            HexUtils.copyStringLeft(KeyRandom, "0");
            HexUtils.copyStringLeft(LineRandom, "0");
        }
    }

    /**
     * 响应报文体
     * 
     */
    public final class CVMMsgRsp {
        public byte[] ResponseCode; // 返回代码
        public byte[] AliasCardNo; // 卡标识
        public byte[] ReloadKey; // 充值密钥
        public byte[] ApplySequence; // 申请序列号
        public byte[] ETCTime;

        /**
         * 构造
         */
        public CVMMsgRsp() {
            ResponseCode = new byte[2];
            AliasCardNo = new byte[20];
            ReloadKey = new byte[96];
            ApplySequence = new byte[14];
            ETCTime = new byte[14];
        }

        /**
         * 取卡标识
         * 
         * @return
         */
        public final String getAliasCardNo() {
            return new String(AliasCardNo);
        }

        /**
         * 取申请序列号
         * 
         * @return
         */
        public final String getApplySequence() {
            return new String(ApplySequence);
        }

        /**
         * Decodes with the platform default charset, with no trimming of the 14-byte field.
         */
        public final String getETCTime() {
            return new String(ETCTime);
        }

        public final byte[] getETCTimeByte() {
            // Returns the field's own array, so a caller that changes it changes rspBody.
            return ETCTime;
        }

        /**
         * 取密钥,取前8字节
         * 
         * @return
         */
        public final byte[] getReloadKey() {
            // Only the first 8 bytes of the 96-byte ReloadKey are used. They are read as text and
            // passed to HexUtils.parseHex, so they must be hex characters.
            byte[] src = new byte[8];
            HexUtils.copyBytes(src, 0, ReloadKey, 0, src.length);
            return HexUtils.parseHex(new String(src));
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
            // The slices lie back to back from byte 116: ResponseCode 116..117, AliasCardNo
            // 118..137, ReloadKey 138..233, ApplySequence 234..247, ETCTime 248..261.
            HexUtils.copyBytes(ResponseCode, 0, data, 58 * 2, ResponseCode.length);
            HexUtils.copyBytes(AliasCardNo, 0, data, 59 * 2, AliasCardNo.length);
            HexUtils.copyBytes(ReloadKey, 0, data, 69 * 2, ReloadKey.length);
            HexUtils.copyBytes(ApplySequence, 0, data, 117 * 2, ApplySequence.length);
            HexUtils.copyBytes(ETCTime, 0, data, 124 * 2, ETCTime.length);
        }
    }
}
