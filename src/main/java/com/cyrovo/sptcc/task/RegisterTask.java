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

    RegisterTask(SmsController smsController, HtmlT1Activity htmlT1Activity, String str, String str2, String str3, String str4, String str5, String str6, String str7, String str8, String str9, String str10, String str11) {
        super();
        this.owner = smsController;
        this.flag = str;
        this.phoneNo = str2;
        this.sms = str3;
        this.nfc = str4;
        this.userId = str5;
        this.name = str6;
        this.sex = str7;
        this.cardId = str8;
        this.addr = str9;
        this.email = str10;
        this.activity = htmlT1Activity;
        this.zipcode = str11;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public final void run() {
        Message messageObtainMessage = this.activity.getHandler().obtainMessage();
        try {
            String strSend = MessageClient.request(MessageType.SMS.getUrl() + "?flag=" + this.flag + "&phoneNo=" + this.phoneNo + "&sms=" + this.sms + "&nfc=" + this.nfc + "&userid=" + this.userId + "&name=" + this.name + "&sex=" + this.sex + "&cardId=" + this.cardId + "&addr=" + this.addr + "&email=" + this.email + "&zipcode=" + this.zipcode);
            if ("success".equals(strSend)) {
                MessageClient.reset();
                SharedPreferences.Editor editorEdit = this.activity.app.preferences.edit();
                editorEdit.putString("phoneNo", this.phoneNo);
                editorEdit.commit();
                this.activity.app.setSmsChecked(true);
                messageObtainMessage.obj = "success" + this.flag;
            } else if ("registered".equals(strSend)) {
                MessageClient.reset();
                SharedPreferences.Editor editorEdit2 = this.activity.app.preferences.edit();
                editorEdit2.putString("phoneNo", this.phoneNo);
                editorEdit2.commit();
                this.activity.app.setSmsChecked(true);
                messageObtainMessage.obj = strSend;
            } else if ("error".equals(strSend)) {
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
