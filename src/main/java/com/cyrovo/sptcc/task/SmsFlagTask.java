/*
 * Sends a request with flag 0 and the given phone number to the SMS URL on a background thread.
 * The reply is discarded and failures are only printed, so the caller never gets a result.
 */
package com.cyrovo.sptcc.task;

import com.cyrovo.sptcc.net.MessageClient;
import com.cyrovo.sptcc.constant.MessageType;

final class SmsFlagTask extends Thread {
    final SmsController owner;
    private final String phoneNo;

    SmsFlagTask(SmsController smsController, String phoneNo) {
        super();
        this.owner = smsController;
        this.phoneNo = phoneNo;
    }

    @Override
    public final void run() {
        try {
            MessageClient.request(MessageType.SMS.getUrl() + "?flag=0&phoneNo=" + this.phoneNo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
