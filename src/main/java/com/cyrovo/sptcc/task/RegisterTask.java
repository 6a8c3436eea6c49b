/*
 * Submits a registration or verification request for a phone number and always reports a text
 * result to the activity's main handler with code 3. All fields prepared by
 * SmsController.startRegister are appended to one SMS URL, and the reply text chooses the outcome.
 * On "success" or "registered", the code calls MessageClient.reset, saves the phone number and
 * marks the app as SMS-checked. "error" becomes an "operation failed" text, and any other reply
 * becomes a "wrong verification code" text.
 */
package com.cyrovo.sptcc.task;

import android.content.SharedPreferences;
import android.os.Message;

import com.cyrovo.sptcc.cordova.HtmlT1Activity;
import com.cyrovo.sptcc.net.MessageClient;
import com.cyrovo.sptcc.constant.MessageType;

final class RegisterTask extends Thread {
    final SmsController owner;
    private final String flag;
    private final String phoneNo;
    private final String sms;
    private final String nfc;
    private final String userId;
    private final String name;
    private final String sex;
    private final String cardId;
    private final String addr;
    private final String email;
    private final String zipcode;
    private final HtmlT1Activity activity;

    RegisterTask(SmsController smsController, HtmlT1Activity htmlT1Activity, String flag, String phoneNo, String sms, String nfc, String userId, String name, String sex, String cardId, String addr, String email, String zipcode) {
        super();
        this.owner = smsController;
        this.flag = flag;
        this.phoneNo = phoneNo;
        this.sms = sms;
        this.nfc = nfc;
        this.userId = userId;
        this.name = name;
        this.sex = sex;
        this.cardId = cardId;
        this.addr = addr;
        this.email = email;
        this.activity = htmlT1Activity;
        this.zipcode = zipcode;
    }

    @Override
    public final void run() {
        // The message is obtained before the try, so code 3 is sent even when the request throws;
        // in that case obj is left null.
        Message messageObtainMessage = this.activity.getHandler().obtainMessage();
        try {
            String reply = MessageClient.request(MessageType.SMS.getUrl() + "?flag=" + this.flag + "&phoneNo=" + this.phoneNo + "&sms=" + this.sms + "&nfc=" + this.nfc + "&userid=" + this.userId + "&name=" + this.name + "&sex=" + this.sex + "&cardId=" + this.cardId + "&addr=" + this.addr + "&email=" + this.email + "&zipcode=" + this.zipcode);
            if ("success".equals(reply)) {
                // The phone number is stored only on these two replies. Later tasks that read
                // "phoneNo" then get this number instead of the "0" fallback.
                MessageClient.reset();
                SharedPreferences.Editor editor = this.activity.app.preferences.edit();
                editor.putString("phoneNo", this.phoneNo);
                editor.commit();
                this.activity.app.setSmsChecked(true);
                // obj joins "success" and the flag, so flag "1" yields "success1" and flag "2"
                // yields "success2".
                messageObtainMessage.obj = "success" + this.flag;
            } else if ("registered".equals(reply)) {
                MessageClient.reset();
                SharedPreferences.Editor editor = this.activity.app.preferences.edit();
                editor.putString("phoneNo", this.phoneNo);
                editor.commit();
                this.activity.app.setSmsChecked(true);
                // obj here is the bare "registered" text, not combined with the flag as in the
                // success branch.
                messageObtainMessage.obj = reply;
            } else if ("error".equals(reply)) {
                messageObtainMessage.obj = "操作失败";
            } else {
                messageObtainMessage.obj = "验证码错误";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        messageObtainMessage.what = 3;
        this.activity.getHandler().sendMessage(messageObtainMessage);
    }
}
