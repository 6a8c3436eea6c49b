package com.cyrovo.sptcc.cordova;

import com.jy.sptcc.nfc.codec.Base64Decoder;
import com.jy.sptcc.nfc.codec.HttpClient2;
import com.jy.sptcc.nfc.codec.ReportClient;
import com.jy.sptcc.nfc.protocol.CVMMsg2325;

import org.apache.cordova.CallbackContext;

final class CvmRequestThread extends Thread {
	final NotifyPlugin plugin;
	private final String txHead;
	private final String cardNo;
	private final String extraParam;
	private final CallbackContext callback;

	CvmRequestThread(NotifyPlugin plugin, String txHead, String cardNo,
			String extraParam, CallbackContext callbackContext) {
		super();
		this.plugin = plugin;
		this.txHead = txHead;
		this.cardNo = cardNo;
		this.extraParam = extraParam;
		this.callback = callbackContext;
	}

	public final void run() {
		CVMMsg2325 msg = new CVMMsg2325();
		msg.head.setBytes("2325", this.txHead);
		msg.reqBody.setBytes(cardNo, "02", "1", extraParam);
		msg.reqPI.setBytes(cardNo);
		try {
			byte[] reqMsg = msg.getReq();
			String[] reply = ReportClient.sendReport(HttpClient2.encode(reqMsg));

			byte[] rspMsg = Base64Decoder.base64Decode(reply[1]);
			msg.setRsp(rspMsg);

			if ("00".equals(msg.rspBody.getResponseCode())) {
				this.callback.success();
			} else {
				this.callback.error(msg.rspBody.getResponseCode());
			}
		} catch (Exception e) {
			e.printStackTrace();
			this.callback.error(e.toString());
		}

	}
}
