/*
 * Asks the SMS endpoint (flag=0) to send a code to phoneNo on its own thread; the reply is ignored
 * and failures are only printed, so the caller learns no result.
 */
package com.cyrovo.sptcc.cordova;

import com.cyrovo.sptcc.constant.MessageType;
import com.cyrovo.sptcc.net.MessageClient;

final class SmsRequestThread extends Thread {

	final NotifyPlugin plugin;
	
	private final String phoneNo;
	
	SmsRequestThread(NotifyPlugin plugin,final String phoneNo){
		this.plugin=plugin;
		this.phoneNo=phoneNo;
	}
	@Override
	public final void run() {
		try {
			MessageClient.request(MessageType.SMS.getUrl() + "?flag=0&phoneNo=" + phoneNo);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
