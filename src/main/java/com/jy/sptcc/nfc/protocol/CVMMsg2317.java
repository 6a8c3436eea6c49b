package com.jy.sptcc.nfc.protocol;

import com.jy.sptcc.nfc.codec.ByteUtils;
import com.jy.sptcc.nfc.codec.HexUtils;

/**
 * Frame is header + 58-byte query block + 105-byte phone block, so RecordLen is 163 + 112 = 275.
 * The CRC is stored before the header is built, as in 2309.
 */
public class CVMMsg2317 extends CVMMsg {
    public CVMMsg$CVMMsgHead head = new CVMMsg$CVMMsgHead();
    public CVMMsg2317$CVMMsgReq reqBody = new CVMMsg2317$CVMMsgReq(this);
    public CVMMsg$CVMMsgPhoneInfo reqPI = new CVMMsg$CVMMsgPhoneInfo();
    public CVMMsg2317$CVMMsgRsp rspBody = new CVMMsg2317$CVMMsgRsp(this);

    @Override
    public byte[] getReq() {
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
}
