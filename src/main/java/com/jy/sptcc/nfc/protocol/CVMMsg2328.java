/*
 * Builds the reload request and parses its reply. getReq joins reqBody with reqPI, stores a CRC32
 * of that body as the header's MacCode, and puts the header, built with a decimal length, in
 * front. setRsp copies nine fixed slices of the reply into rspBody, which gives them back through
 * string getters. The request carries the card balances before and after the reload, plus the TAC,
 * Block8 and ApplySequence values the caller passes to reqBody.setBytes, which must run before
 * getReq. Both body classes are static nested classes, so they can be created without a CVMMsg2328
 * instance.
 */
package com.jy.sptcc.nfc.protocol;

import com.jy.sptcc.nfc.codec.ByteUtils;
import com.jy.sptcc.nfc.codec.HexUtils;

/**
 * 充值
 */
public class CVMMsg2328 extends CVMMsg {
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
            // The CRC is taken over the body only and must be stored before head.getBytes
            // serialises the header. The long result is narrowed to its low 32 bits.
            head.MacCode = HexUtils.doubleHexEncode(ByteUtils.intToBytes((int) CrcUtil.mkCrc32(body)));
        } catch (Exception e) {
            // On failure the trace is printed and MacCode keeps its previous value.
            e.printStackTrace();
        }

        // The 31 fixed reqBody fields total 317 bytes, to which reqPI's bytes and PRE_HEADER_LEN
        // are added.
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
        public byte[] Transactiontype; // 交易类型
        public byte[] AliasCardNo; // 卡标识
        public byte[] CardType; // 卡类型
        public byte[] CardCount; // 卡计数
        public byte[] ReloadTime; // 充值处理时间
        public byte[] ReloadSequenceNo; // 充值处理序列号
        public byte[] ReloadAmount; // 卡充值金额
        public byte[] CardBalance; // 卡余额
        public byte[] CardAftbalance; // 卡充值后余额
        public byte[] Forgiveamount; // 充值无效金额
        public byte[] ValidTerm; // 卡有效期
        public byte[] CityCode; // 城市代码
        public byte[] ApplySequence; // 充值申请流水
        public byte[] WriteState; // 写卡返回值
        public byte[] TAC; // TAC验证码
        public byte[] Block8; // Block8区收费信息
        public byte[] BlockMAC; // Block11区MAC校验信息
        public byte[] KeyRandom; // 密钥随机数
        public byte[] LineRandom; // 线路随机数
        /**
         * SaveOprId through UnlockFlag, except CardICType, are never written by setBytes. They go
         * out as the constructor's ASCII '0' fill.
         */
        public byte[] SaveOprId;
        public byte[] SavePosId;
        public byte[] SaveCounter;
        public byte[] SaveBalBef;
        public byte[] SaveTxnAmt;
        public byte[] SaveDateTime;
        public byte[] PIDtype;
        public byte[] PID;
        public byte[] CardICType; // 卡介质
        public byte[] Reserveddata;
        public byte[] UnlockFlag;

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
            CardAftbalance = new byte[12];
            Forgiveamount = new byte[12];
            ValidTerm = new byte[8];
            CityCode = new byte[4];
            ApplySequence = new byte[14];
            WriteState = new byte[2];
            TAC = new byte[8];
            Block8 = new byte[32];
            BlockMAC = new byte[8];
            KeyRandom = new byte[16];
            LineRandom = new byte[16];
            SaveOprId = new byte[8];
            SavePosId = new byte[8];
            SaveCounter = new byte[6];
            SaveBalBef = new byte[8];
            SaveTxnAmt = new byte[8];
            SaveDateTime = new byte[14];
            // PIDtype is the only one-byte field, so the body length is odd before reqPI is
            // appended.
            PIDtype = new byte[1];
            PID = new byte[20];
            CardICType = new byte[2];
            Reserveddata = new byte[12];
            UnlockFlag = new byte[2];

            // WriteState and BlockMAC are never set by setBytes either, so this fill is what they
            // send. KeyRandom and LineRandom are later overwritten with "0".
            HexUtils.fillWithAsciiZero(WriteState);
            HexUtils.fillWithAsciiZero(BlockMAC);
            HexUtils.fillWithAsciiZero(KeyRandom);
            HexUtils.fillWithAsciiZero(LineRandom);
            HexUtils.fillWithAsciiZero(SaveOprId);
            HexUtils.fillWithAsciiZero(SavePosId);
            HexUtils.fillWithAsciiZero(SaveCounter);
            HexUtils.fillWithAsciiZero(SaveBalBef);
            HexUtils.fillWithAsciiZero(SaveTxnAmt);
            HexUtils.fillWithAsciiZero(SaveDateTime);
            HexUtils.fillWithAsciiZero(PIDtype);
            HexUtils.fillWithAsciiZero(PID);
            HexUtils.fillWithAsciiZero(Reserveddata);
            HexUtils.fillWithAsciiZero(UnlockFlag);
        }

        /**
         * 取请求报文字节
         * 
         * @return
         */
        public final byte[] getBytes() {
            // The argument order is the wire order. ApplySequence sits right after CityCode here
            // even though it comes from the last argument.
            return HexUtils.concat(CenterSequence, Transactiontype, AliasCardNo, CardType, CardCount, ReloadTime,
                    ReloadSequenceNo, ReloadAmount, CardBalance, CardAftbalance, Forgiveamount, ValidTerm, CityCode,
                    ApplySequence, WriteState, TAC, Block8, BlockMAC, KeyRandom, LineRandom, SaveOprId, SavePosId,
                    SaveCounter, SaveBalBef, SaveTxnAmt, SaveDateTime, PIDtype, PID, CardICType, Reserveddata,
                    UnlockFlag);
        }

        /**
         * 设置请求报文字节
         * 
         * @param args
         *            参数数组 0-充值时间 1-卡标识 2-卡类型 3-卡计数 4-充值金额 5-卡余额
         *            6-卡充值后余额 7-充值无效金额 8-卡有效期 9-城市代码 10-TAC验证码
         *            11-Block8区收费信息 12-充值申请流水
         */
        public final void setBytes(String... args) {
            // args needs 13 entries because ApplySequence reads args[12]. args[0] must have at
            // least 8 characters: its first 8 plus "000000" fill the 14-byte CenterSequence, and
            // the whole string goes into ReloadTime.
            HexUtils.copyStringLeft(CenterSequence, args[0].substring(0, 8) + "000000");
            HexUtils.copyStringLeft(Transactiontype, "0000");
            HexUtils.copyStringLeft(AliasCardNo, args[1]);
            HexUtils.copyStringLeft(CardType, args[2]);
            HexUtils.copyStringLeft(CardCount, args[3]);
            HexUtils.copyStringLeft(ReloadTime, args[0]);
            HexUtils.copyStringLeft(ReloadSequenceNo, "0");
            HexUtils.copyStringLeft(ReloadAmount, args[4]);
            HexUtils.copyStringLeft(CardBalance, args[5]);
            HexUtils.copyStringLeft(CardAftbalance, args[6]);
            HexUtils.copyStringLeft(Forgiveamount, args[7]);
            HexUtils.copyStringLeft(ValidTerm, args[8]);
            HexUtils.copyStringLeft(CityCode, args[9]);
            // Each call writes its own array, so the order of these writes has no effect; the wire
            // order comes from getBytes alone.
            HexUtils.copyStringLeft(ApplySequence, args[12]);
            HexUtils.copyStringLeft(TAC, args[10]);
            HexUtils.copyStringLeft(Block8, args[11]);
            // These constants ignore args, as do Transactiontype "0000" and ReloadSequenceNo "0".
            HexUtils.copyStringLeft(CardICType, "10");
            HexUtils.copyStringLeft(KeyRandom, "0");
            HexUtils.copyStringLeft(LineRandom, "0");
        }
    }

    /**
     * 响应报文体
     * 
     */
    public static final class CVMMsgRsp {
        public byte[] ResponseCode; // 响应代码
        public byte[] HostTime; // 主机交易时间
        public byte[] AliasCardNo; // 卡标识
        public byte[] CardCount; // 卡计数
        public byte[] ReloadTime; // 充值处理时间
        public byte[] ReloadSequenceNo; // 充值处理序列号
        public byte[] ReloadAmount; // 卡充值金额
        public byte[] AccountBalance; // 账户余额
        public byte[] TACCheck; // TAC验证码

        /**
         * 构造
         */
        public CVMMsgRsp() {
            ResponseCode = new byte[2];
            HostTime = new byte[14];
            AliasCardNo = new byte[20];
            CardCount = new byte[6];
            ReloadTime = new byte[14];
            ReloadSequenceNo = new byte[12];
            ReloadAmount = new byte[12];
            AccountBalance = new byte[12];
            TACCheck = new byte[12];
        }

        /**
         * 取账户余额
         * 
         * @return
         */
        public final String getAccountBalance() {
            // Every getter decodes its whole field with the platform default charset, with no
            // trimming.
            return new String(AccountBalance);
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
         * 取卡计数
         * 
         * @return
         */
        public final String getCardCount() {
            return new String(CardCount);
        }

        /**
         * 取主机交易时间
         * 
         * @return
         */
        public final String getHostTime() {
            return new String(HostTime);
        }

        /**
         * 取卡充值金额
         * 
         * @return
         */
        public final String getReloadAmount() {
            return new String(ReloadAmount);
        }

        /**
         * 取充值处理序列号
         * 
         * @return
         */
        public final String getReloadSequenceNo() {
            return new String(ReloadSequenceNo);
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
         * 取响应码
         * 
         * @return
         */
        public final String getResponseCode() {
            return new String(ResponseCode);
        }

        /**
         * 取TAC码
         * 
         * @return
         */
        public final String getTACCheck() {
            return new String(TACCheck);
        }

        /**
         * 设置响应报文字节
         * 
         * @param data
         *            数据
         */
        public final void setBytes(byte[] data) {
            // The slices are contiguous from byte 116, each offset a position times two:
            // ResponseCode 116..117, HostTime 118..131, AliasCardNo 132..151, CardCount 152..157,
            // ReloadTime 158..171, ReloadSequenceNo 172..183, ReloadAmount 184..195,
            // AccountBalance 196..207, TACCheck 208..219.
            HexUtils.copyBytes(ResponseCode, 0, data, 58 * 2, ResponseCode.length);
            HexUtils.copyBytes(HostTime, 0, data, 59 * 2, HostTime.length);
            HexUtils.copyBytes(AliasCardNo, 0, data, 66 * 2, AliasCardNo.length);
            HexUtils.copyBytes(CardCount, 0, data, 76 * 2, CardCount.length);
            HexUtils.copyBytes(ReloadTime, 0, data, 79 * 2, ReloadTime.length);
            HexUtils.copyBytes(ReloadSequenceNo, 0, data, 86 * 2, ReloadSequenceNo.length);
            HexUtils.copyBytes(ReloadAmount, 0, data, 92 * 2, ReloadAmount.length);
            HexUtils.copyBytes(AccountBalance, 0, data, 98 * 2, AccountBalance.length);
            HexUtils.copyBytes(TACCheck, 0, data, 104 * 2, TACCheck.length);
        }
    }
}
