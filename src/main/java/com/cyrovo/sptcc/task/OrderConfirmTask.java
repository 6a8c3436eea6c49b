/*
 * Polls the server until an order is confirmed and posts the reply to the activity's main handler.
 * Each request carries the order number from payParams[4] and the key from MessageClient.getKey.
 * Any reply other than "0000" is sent with code 20 and ends the thread. After ten "0000" replies,
 * or when a request or the sleep throws, code -20 is sent with no obj.
 */
package com.cyrovo.sptcc.task;

import android.os.Message;

import com.cyrovo.sptcc.cordova.HtmlT1Activity;
import com.cyrovo.sptcc.cordova.Recharge;
import com.cyrovo.sptcc.net.MessageClient;
import com.cyrovo.sptcc.constant.MessageType;

final class OrderConfirmTask extends Thread {
    final RechargeController owner;
    private final HtmlT1Activity activity;

    OrderConfirmTask(RechargeController rechargeController, HtmlT1Activity htmlT1Activity) {
        super();
        this.owner = rechargeController;
        this.activity = htmlT1Activity;
    }

    @Override
    public final void run() {
        // i counts only "0000" replies, so the polling waits at most ten sleeps of 3000 ms, about
        // 30 s plus request time.
        int i = 0;
        try {
            // "0000" means the order is not confirmed yet: asked again 3 s later, up to 10 times;
            // any other reply is the result
            while (i < 10) {
                String reply = MessageClient.request(MessageType.TN_CK.getUrl() + "?type=pull&on=" + Recharge.payParams[4] + "&key=" + MessageClient.getKey());
                if ("0000".equals(reply)) {
                    i++;
                    Thread.sleep(3000);
                } else {
                    Message messageObtainMessage = this.activity.getHandler().obtainMessage();
                    messageObtainMessage.obj = reply;
                    messageObtainMessage.what = 20;
                    this.activity.getHandler().sendMessage(messageObtainMessage);
                    return;
                }
            }
            // This line is reached only after ten unconfirmed replies. Throwing sends the timeout
            // into the same -20 path as a network failure.
            throw new Exception("确认订单超时");
        } catch (Exception e) {
            Message messageObtainMessage2 = this.activity.getHandler().obtainMessage();
            messageObtainMessage2.what = -20;
            this.activity.getHandler().sendMessage(messageObtainMessage2);
            e.printStackTrace();
        }
    }
}
