/*
 * Performs a card recharge for a given amount off the UI thread and posts the outcome to the
 * activity's timer handler. The message follows the other card tasks: what is the parsed first
 * element of the result array, obj is the array, and code 7000 with "unknown error" is sent on any
 * exception. When the app's posType is "WalkPos", the transaction goes through
 * TransactionCallback.transactionProcess with separate arguments. Otherwise it goes through the
 * activity's intent with the arguments packed into one array. Both paths take order data from
 * Recharge.nfcOrderData and payParams.
 */
package com.cyrovo.sptcc.task;

import android.os.Message;

import com.cyrovo.sptcc.cordova.HtmlT1Activity;
import com.cyrovo.sptcc.cordova.Recharge;
import com.jy.sptcc.nfc.CardTransaction;
import com.jy.sptcc.nfc.bluebooth.TransactionCallback;

final class CardPayTask extends Thread {
    final CardReader owner;
    private final HtmlT1Activity activity;
    private final String amount;

    CardPayTask(CardReader cardReader, HtmlT1Activity htmlT1Activity, String amount) {
        super();
        this.owner = cardReader;
        this.activity = htmlT1Activity;
        this.amount = amount;
    }

    @Override
    public final void run() {
        String[] result;
        try {
            if ("WalkPos".equals(this.activity.app.posType)) {
                result = CardTransaction.recharge(TransactionCallback.transactionProcess, Recharge.nfcOrderData, this.amount, "000000000000000", "111111", this.activity.app.preferences.getString("posid", this.activity.app.defaultPosId), this.activity.app.preferences.getString("phoneNo", "0"), Recharge.payParams[4], Recharge.payParams[2], Recharge.payParams[3]);
                // posType is cleared only after a WalkPos recharge returns, so the next run takes
                // the intent path unless it is set again. If recharge throws, posType stays set.
                this.activity.app.posType = null;
            } else {
                result = CardTransaction.recharge(this.activity.getIntent(), Recharge.nfcOrderData, new String[]{this.amount, "000000000000000", "111111", this.activity.app.preferences.getString("posid", this.activity.app.defaultPosId), this.activity.app.preferences.getString("phoneNo", "0"), Recharge.payParams[4], Recharge.payParams[2], Recharge.payParams[3]});
            }
            Message messageObtainMessage = this.activity.getTimerHandler().obtainMessage();
            messageObtainMessage.what = Integer.parseInt(result[0]);
            messageObtainMessage.obj = result;
            this.activity.getTimerHandler().sendMessage(messageObtainMessage);
        } catch (Exception e) {
            e.printStackTrace();
            Message messageObtainMessage2 = this.activity.getTimerHandler().obtainMessage();
            messageObtainMessage2.what = 7000;
            messageObtainMessage2.obj = new String[]{"7000", "未知错误"};
            this.activity.getTimerHandler().sendMessage(messageObtainMessage2);
        }
    }
}
