package com.jy.sptcc.nfc.protocol;

import com.jy.sptcc.nfc.codec.ByteUtils;
import com.jy.sptcc.nfc.codec.HexUtils;

public class CVMMsg2323 extends CVMMsg {

	public CVMMsg$CVMMsgHead head = new CVMMsg$CVMMsgHead();
	public CVMMsg2323$CVMMsgReq reqBody = new CVMMsg2323$CVMMsgReq(this);
	public CVMMsg$CVMMsgPhoneInfo reqPI = new CVMMsg$CVMMsgPhoneInfo();
	public CVMMsg2323$CVMMsgRsp rspBody = new CVMMsg2323$CVMMsgRsp(this);
	
	@Override
	public byte[] getReq() {
		// The CRC covers only the body and phone info, and it has to be stored in head.MacCode
		// before head.getBytes runs. If the CRC step throws, MacCode keeps its previous value.
		byte[] b = HexUtils.concat(reqBody.getBytes(), reqPI.getBytes());
	try {
		head.MacCode = HexUtils.doubleHexEncode(ByteUtils.intToBytes((int)CrcUtil.mkCrc32(b)));
	} catch (Exception e) {
		e.printStackTrace();
	}
		// The declared length is the body size plus 112. For example, a 300-byte body gives "412".
		String len = String.valueOf(b.length+112);
		return HexUtils.concat(head.getBytes(len),b);
	}

	@Override
	public void setRsp(byte[] b) {
		rspBody.setBytes(b);
	}
	
	

}
