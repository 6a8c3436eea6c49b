/*
 * Asks the server for a recharge order and stores the parts of the reply for the later payment
 * steps. The request carries the card number, payParams[1] as the amount, the phone number and the
 * two hb values. The reply is split on "&" into at least three fields. Field 0 goes to
 * payParams[3] and is posted with code 2, field 2 goes to payParams[4], and field 1 replaces the
 * stored posid. Any failure, including a reply with fewer than three fields, posts code -2 with no
 * obj.
 */
package com.cyrovo.sptcc.task;

import android.content.SharedPreferences;
import android.os.Message;
import android.util.Log;

import com.cyrovo.sptcc.cordova.HtmlT1Activity;
import com.cyrovo.sptcc.cordova.Recharge;
import com.cyrovo.sptcc.net.MessageClient;
import com.cyrovo.sptcc.constant.MessageType;

final class RechargeRequestTask extends Thread {
    final RechargeController owner;
    private final String cardNo;
    private final String phoneNo;
    private final HtmlT1Activity activity;

    RechargeRequestTask(RechargeController rechargeController, String cardNo, String phoneNo, HtmlT1Activity htmlT1Activity) {
        super();
        this.owner = rechargeController;
        this.cardNo = cardNo;
        this.phoneNo = phoneNo;
        this.activity = htmlT1Activity;
    }

    @Override
    public final void run() {
        try {
            // No coupon picked (useHB) is the page's "none" coupon.
            String[] hb = Recharge.hbParams == null ? new String[]{"0000000000", "0"} : Recharge.hbParams;
            // hbnum is "0" when hb[0] equals the default id and "1" for any other value. A picked
            // entry whose id equals the default therefore also counts as none.
            String reply = MessageClient.request(MessageType.TN.getUrl() + "?cardno=" + this.cardNo + "&amt=" + Recharge.payParams[1] + "&phone=" + this.phoneNo + "&hbnum=" + ("0000000000".equals(hb[0]) ? "0" : "1") + "&hbid=" + hb[0] + "&hbamt=" + hb[1]);
            Log.v("resp", ">>" + reply);
            String[] order = reply.split("\\&");
            Recharge.payParams[3] = order[0];
            Recharge.payParams[4] = order[2];
            // commit writes synchronously, so the new posid is saved before the handler hears of
            // the order. Later tasks read it through getString("posid", ...).
            SharedPreferences.Editor editor = this.activity.app.preferences.edit();
            editor.putString("posid", order[1]);
            editor.commit();
            Message messageObtainMessage = this.activity.getHandler().obtainMessage();
            messageObtainMessage.obj = Recharge.payParams[3];
            messageObtainMessage.what = 2;
            this.activity.getHandler().sendMessage(messageObtainMessage);
        } catch (Exception e) {
            Message messageObtainMessage2 = this.activity.getHandler().obtainMessage();
            messageObtainMessage2.what = -2;
            this.activity.getHandler().sendMessage(messageObtainMessage2);
            e.printStackTrace();
        }
    }
}
