package com.cyrovo.sptcc.cordova;

import android.content.SharedPreferences;

import org.apache.cordova.CallbackContext;

import com.cyrovo.sptcc.constant.MessageType;
import com.cyrovo.sptcc.net.MessageClient;

/**
 * Verifies the SMS code (flag=1). "success" and "registered" both store the phone number, and
 * "registered" also resets MessageClient. Any other reply reports a code error. The checked flag
 * is set after any reply; a request that throws is reported to the callback as an error.
 */
final class SmsVerifyThread extends Thread{

	final NotifyPlugin plugin;
	
	private final String phoneNo;

	private final String smsCode;

	private final String supportNfc;
	
	private final MyApplication application;
	
	private final CallbackContext callback;
	
	SmsVerifyThread(NotifyPlugin plugin,final String phoneNo,final String smsCode,final String supportNfc,final MyApplication application,final CallbackContext callback){
		this.plugin=plugin;
		this.phoneNo=phoneNo;
		this.smsCode=smsCode;
		this.supportNfc=supportNfc;
		this.application=application;
		this.callback=callback;
	}
	
	@Override
	public final void run() {
		try {
			String returnStr = MessageClient.request(MessageType.SMS.getUrl() + "?flag=1&phoneNo=" + phoneNo + "&sms=" + smsCode + "&nfc=" + supportNfc);

			if ("success".equals(returnStr)) {
				SharedPreferences.Editor editor = application.preferences.edit();
				editor.putString("phoneNo", phoneNo);
				editor.commit();

				callback.success(returnStr + "1");
			} else if ("registered".equals(returnStr)) {
				MessageClient.reset();

				SharedPreferences.Editor editor = application.preferences.edit();
				editor.putString("phoneNo", phoneNo);
				editor.commit();

				callback.success(returnStr);
			} else {
				callback.success("验证码错误");
			}

			application.setSmsChecked(true);
		} catch (Exception e) {
			e.printStackTrace();
			callback.error(e.toString());
		}
	}
}
