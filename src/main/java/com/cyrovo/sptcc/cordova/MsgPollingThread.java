/*
 * Polls MsgService for new messages every 30 minutes while running is true. It splits each
 * non-empty result on '|' and sends the parts to msgService.handler as a what-0 message.
 */
package com.cyrovo.sptcc.cordova;

import android.os.Message;

final class MsgPollingThread extends Thread {
	final MsgService msgService;
	public volatile boolean running;

	MsgPollingThread(MsgService msgService) {
		super();
		// Because running starts false, it must be set to true before start(), or run returns at
		// once; an interrupt only cuts the sleep short.
		this.running = false;
		this.msgService = msgService;
	}

	public final void run() {
		while (this.running) {
			try {
				if (MsgService.getActiveNetworkType(this.msgService) != -1) {
					String fetchNewMessage = this.msgService.fetchNewMessage();
					if (fetchNewMessage != null && !"".equals(fetchNewMessage)) {
						String[] data = fetchNewMessage.split("\\|");
						// a sent Message is recycled by the looper, so each send needs its own
						Message msg = new Message();
						msg.what = 0;
						msg.obj = data;
						this.msgService.handler.sendMessage(msg);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			try {
				// poll again after 30 minutes
				Thread.sleep(1800000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			} 
		}
	}
}
