package com.jy.sptcc.nfc.protocol;

import com.jy.sptcc.nfc.codec.ByteUtils;
import com.jy.sptcc.nfc.codec.HexUtils;

/**
 * Frame is header + 305-byte card block + 105-byte phone block, so RecordLen is 410 + 112 = 522.
 * As in 2309, the CRC must be stored before the header is built.
 */
public class CVMMsg2310 extends CVMMsg {
    public static final int REQ_BODY_LEN = 218;
    public CVMMsg$CVMMsgHead head = new CVMMsg$CVMMsgHead();
    public CVMMsg2310$CVMMsgReq reqBody = new CVMMsg2310$CVMMsgReq();
    public CVMMsg$CVMMsgPhoneInfo reqPI = new CVMMsg$CVMMsgPhoneInfo();
    public CVMMsg2310$CVMMsgRsp rspBody = new CVMMsg2310$CVMMsgRsp();

    public byte[] getReq() {
        byte[] body = HexUtils.concat(this.reqBody.getBytes(), this.reqPI.getBytes());
        try {
            this.head.MacCode = HexUtils.doubleHexEncode(ByteUtils.intToBytes((int) CrcUtil.mkCrc32(body)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return HexUtils.concat(this.head.getBytes(String.valueOf(body.length + PRE_HEADER_LEN)), body);
    }

    public void setRsp(byte[] data) {
        this.rspBody.setBytes(data);
    }
}
