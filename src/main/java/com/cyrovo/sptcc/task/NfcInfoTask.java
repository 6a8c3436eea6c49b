/*
 * Reads card information for the currently selected NFC log entry and reports it to the timer
 * handler. The entry at NFCpage.logIndex in NFCpage.nfcLogs supplies most arguments to
 * CardTransaction.queryCardInfo. The result is posted as in the recharge tasks: the parsed first
 * element is the code and the array is obj. Any exception, such as a short entry or a non-numeric
 * code, yields code 7000.
 */
package com.cyrovo.sptcc.task;

import android.os.Message;

import com.cyrovo.sptcc.cordova.HtmlT1Activity;
import com.cyrovo.sptcc.cordova.NFCpage;
import com.jy.sptcc.nfc.CardTransaction;

final class NfcInfoTask extends Thread {
    final CardReader owner;
    private final HtmlT1Activity activity;

    NfcInfoTask(CardReader cardReader, HtmlT1Activity htmlT1Activity) {
        super();
        this.owner = cardReader;
        this.activity = htmlT1Activity;
    }

    @Override
    public final void run() {
        try {
            String[] entry = (String[]) NFCpage.nfcLogs.get(NFCpage.logIndex);
            // Arguments in order are the second comma-separated field of entry[5] (for "a,b,c"
            // that is "b"), entry[4], the stored posid, entry[0], entry[1] and the fixed "02". An
            // entry with fewer than six fields or no comma in entry[5] throws.
            String[] result = CardTransaction.queryCardInfo(this.activity.getIntent(), new String[]{entry[5].split(",")[1], entry[4], this.activity.app.preferences.getString("posid", this.activity.app.defaultPosId), entry[0], entry[1], "02"});
            System.out.println(">>>>nfcInfo[0]:" + result[0] + ">>>nfcInfo[1]:" + result[1]);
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
