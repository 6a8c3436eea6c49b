package com.cyrovo.sptcc.cordova;

import java.net.URLEncoder;

import org.apache.cordova.CallbackContext;

import com.cyrovo.sptcc.constant.MessageType;
import com.cyrovo.sptcc.net.MessageClient;

/**
 * Submits user details (flag=2). Name, card id, address, email and zip code are URL-encoded as
 * UTF-8. phoneNo, smsCode, userId and sex are sent unencoded, so they must not contain '&' or '='.
 * A null encoded field or a failed request throws, which the callback reports as an error.
 * "success" resets MessageClient and reports "success2".
 */
final class RegisterInfoThread extends Thread{

	final NotifyPlugin plugin;

	private final String phoneNo;

	private final String smsCode;
	
	private final String userId;

	private final String userName;

	private final String sex;

	private final String cardId;

	private final String address;

	private final String email;

	private final String zipCode;

	private final CallbackContext callback;
	
	RegisterInfoThread(NotifyPlugin plugin,final String phoneNo,final String smsCode,final String userId,
			final String userName,final String sex,final String cardId,final String address,
			final String email,final String zipCode,final CallbackContext callback){
		this.plugin=plugin;
		this.phoneNo=phoneNo;
		this.smsCode=smsCode;
		this.userId=userId;
		this.userName=userName;
		this.sex=sex;
		this.cardId=cardId;
		this.address=address;
		this.email=email;
		this.zipCode=zipCode;
		this.callback=callback;
	}
	
	@Override
	public final void run() {
		try {
			String rtn = MessageClient.request(MessageType.SMS.getUrl() + "?flag=2&phoneNo=" + phoneNo + "&sms=" + smsCode +
					"&userid=" + this.userId +
					"&name=" + URLEncoder.encode(this.userName, "UTF-8") +
					"&sex=" + this.sex +
					"&cardId=" + URLEncoder.encode(this.cardId, "UTF-8") +
					"&addr=" + URLEncoder.encode(this.address, "UTF-8") +
					"&email=" + URLEncoder.encode(this.email, "UTF-8") +
					"&zipcode=" + URLEncoder.encode(this.zipCode, "UTF-8"));

			if ("success".equals(rtn)) {
				MessageClient.reset();
				callback.success(rtn + "2");
			} else {
				callback.success("提交失败,请重试");
			}
		} catch (Exception e) {
			e.printStackTrace();
			callback.error(e.toString());
		}
	}
}
