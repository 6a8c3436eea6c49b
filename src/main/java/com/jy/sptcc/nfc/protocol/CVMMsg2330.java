package com.jy.sptcc.nfc.protocol;

import com.jy.sptcc.nfc.codec.ByteUtils;
import com.jy.sptcc.nfc.codec.HexUtils;

/**
 * 圈存
 * @ClassName: CVMMsg2330  
 * @Description: 圈存
 */
public class CVMMsg2330 extends CVMMsg{

	public CVMMsg$CVMMsgHead head = new CVMMsg$CVMMsgHead();	
	public CVMMsg2330$CVMMsgReq reqBody = new CVMMsg2330$CVMMsgReq(this);
	public CVMMsg$CVMMsgPhoneInfo reqPI = new CVMMsg$CVMMsgPhoneInfo();
	public CVMMsg2330$CVMMsgRsp rspBody = new CVMMsg2330$CVMMsgRsp(this);
	
	@Override
	public byte[] getReq() {
		byte[] cosBody = HexUtils.concat(reqBody.getBytes(), reqPI.getBytes());
		try {
			head.MacCode = HexUtils.doubleHexEncode(ByteUtils.intToBytes((int) CrcUtil.mkCrc32(cosBody)));
		} catch (Exception e) {
			e.printStackTrace();
		}

		String totalLength = String.valueOf(112 + cosBody.length);
		byte[] reqBytes = HexUtils.concat(head.getBytes(totalLength), cosBody);
		return reqBytes;
	}	

	@Override
	public void setRsp(byte[] bytes) {
		rspBody.setBytes(bytes);
	}

}
