/*
 * Runs one 2325 CVM request on its own thread and reports the outcome to the Cordova callback
 * exactly once. The head, body and PI are filled from the constructor's values, and the request
 * bytes are encoded and sent through ReportClient. The second element of the reply is
 * Base64-decoded back into the same message so its response code can be read.
 */
package com.cyrovo.sptcc.cordova;

import com.jy.sptcc.nfc.codec.Base64Decoder;
import com.jy.sptcc.nfc.codec.HttpClient2;
import com.jy.sptcc.nfc.codec.ReportClient;
import com.jy.sptcc.nfc.protocol.CVMMsg2325;

import org.apache.cordova.CallbackContext;

final class CvmRequestThread extends Thread {
	final NotifyPlugin plugin;
	private final String posId;
	private final String phoneNo;
	private final String extraParam;
	private final CallbackContext callback;

	CvmRequestThread(NotifyPlugin plugin, String posId, String phoneNo,
			String extraParam, CallbackContext callbackContext) {
		super();
		this.plugin = plugin;
		this.posId = posId;
		this.phoneNo = phoneNo;
		this.extraParam = extraParam;
		this.callback = callbackContext;
	}

	public final void run() {
		CVMMsg2325 msg = new CVMMsg2325();
		msg.head.setBytes("2325", this.posId);
		msg.reqBody.setBytes(phoneNo, "02", "1", extraParam);
		msg.reqPI.setBytes(phoneNo);
		try {
			byte[] reqMsg = msg.getReq();
			String[] reply = ReportClient.sendReport(HttpClient2.encode(reqMsg));

			byte[] rspMsg = Base64Decoder.base64Decode(reply[1]);
			msg.setRsp(rspMsg);

			// Only response code "00" counts as success; any other code is passed to error as it
			// is, and an exception passes its text instead.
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
