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

    RechargeRequestTask(RechargeController rechargeController, String str, String str2, HtmlT1Activity htmlT1Activity) {
        super();
        this.owner = rechargeController;
        this.cardNo = str;
        this.phoneNo = str2;
        this.activity = htmlT1Activity;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public final void run() {
        try {
            // No coupon picked (useHB) is the page's "none" coupon.
            String[] hb = Recharge.hbParams == null ? new String[]{"0000000000", "0"} : Recharge.hbParams;
            String strSend = MessageClient.request(MessageType.TN.getUrl() + "?cardno=" + this.cardNo + "&amt=" + Recharge.payParams[1] + "&phone=" + this.phoneNo + "&hbnum=" + ("0000000000".equals(hb[0]) ? "0" : "1") + "&hbid=" + hb[0] + "&hbamt=" + hb[1]);
            Log.v("resp", ">>" + strSend);
            String[] strArrSplit = strSend.split("\\&");
            Recharge.payParams[3] = strArrSplit[0];
            Recharge.payParams[4] = strArrSplit[2];
            SharedPreferences.Editor editorEdit = this.activity.app.preferences.edit();
            editorEdit.putString("posid", strArrSplit[1]);
            editorEdit.commit();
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
