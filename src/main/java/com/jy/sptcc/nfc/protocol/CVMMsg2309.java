package com.jy.sptcc.nfc.protocol;

import com.jy.sptcc.nfc.codec.ByteUtils;
import com.jy.sptcc.nfc.codec.HexUtils;

/**
 * Frame is header + 218-byte card block + 692-byte payment block + 105-byte phone block. The body
 * is 1015 bytes, so RecordLen is 1015 + 112 = 1127.
 */
public class CVMMsg2309 extends CVMMsg {
    public CVMMsg$CVMMsgHead head = new CVMMsg$CVMMsgHead();
    public CVMMsg2309$CVMMsgReq reqBody = new CVMMsg2309$CVMMsgReq(this);
    public CVMMsg$CVMMsgPhonePay reqPP = new CVMMsg$CVMMsgPhonePay();
    public CVMMsg$CVMMsgPhoneInfo reqPI = new CVMMsg$CVMMsgPhoneInfo();
    public CVMMsg2309$CVMMsgRsp rspBody = new CVMMsg2309$CVMMsgRsp(this);

    @Override
    public byte[] getReq() {
        byte[] body = HexUtils.concatAll(this.reqBody.getBytes(), this.reqPP.getBytes(), this.reqPI.getBytes());

        // The CRC32 covers only the body. It has to be stored before head.getBytes runs, because
        // that call copies MacCode into the frame. If it fails, MacCode keeps its ASCII '0' fill.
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
}
