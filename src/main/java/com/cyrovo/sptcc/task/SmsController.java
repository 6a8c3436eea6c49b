package com.cyrovo.sptcc.task;

import android.content.SharedPreferences;

import com.cyrovo.sptcc.cordova.HtmlT1Activity;

public final class SmsController {
    public final void queryCvm(HtmlT1Activity htmlT1Activity) {
        try {
            String phoneNo = htmlT1Activity.app.preferences.getString("phoneNo", "0");
            String posId = htmlT1Activity.app.preferences.getString("posid", htmlT1Activity.app.defaultPosId);
            new CvmQueryTask(this, htmlT1Activity, posId, phoneNo).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void requestSms(String str) {
        try {
            new SmsFlagTask(this, str.split("\\?")[1].split("\\&")[0]).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void startRegister(HtmlT1Activity htmlT1Activity, String str) {
        try {
            String[] strArrSplit = str.split("\\?")[1].split("\\&");
            String flag = strArrSplit[0];
            String phoneNo = strArrSplit[1];
            String sms = strArrSplit[2];
            String nfc;
            String userId;
            String name;
            String sex;
            String cardId;
            String addr;
            String email;
            String zipcode;
            if ("2".equals(flag)) {
                // Flag "2" carries the personal details, each behind a one-character prefix
                nfc = "";
                userId = strArrSplit[3].substring(1);
                name = strArrSplit[4].substring(1);
                sex = strArrSplit[5].substring(1);
                cardId = strArrSplit[6].substring(1);
                addr = strArrSplit[7].substring(1);
                email = strArrSplit[8].substring(1);
                zipcode = strArrSplit[9].substring(1);
            } else {
                nfc = strArrSplit[3];
                userId = "";
                name = "";
                sex = "";
                cardId = "";
                addr = "";
                email = "";
                zipcode = "";
            }
            new RegisterTask(this, htmlT1Activity, flag, phoneNo, sms, nfc, userId, name, sex, cardId, addr, email, zipcode).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void clearPhoneNo(HtmlT1Activity htmlT1Activity) {
        SharedPreferences.Editor editorEdit = htmlT1Activity.app.preferences.edit();
        editorEdit.putString("phoneNo", "0");
        editorEdit.commit();
    }
}
