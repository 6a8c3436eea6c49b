/*
 * Entry points that parse request links and start the SMS and lookup worker threads. Each method
 * returns at once, and the threads report through the activity's handler. Link arguments are the
 * query part after "?", split on "&" and read by position, not by name. Parsing errors are caught
 * and printed, so a malformed link starts no thread and produces no handler message.
 */
package com.cyrovo.sptcc.task;

import android.content.SharedPreferences;

import com.cyrovo.sptcc.cordova.HtmlT1Activity;

public final class SmsController {
    public final void queryCvm(HtmlT1Activity htmlT1Activity) {
        try {
            // Missing stored values fall back to "0" and defaultPosId, the same defaults the card
            // tasks use.
            String phoneNo = htmlT1Activity.app.preferences.getString("phoneNo", "0");
            String posId = htmlT1Activity.app.preferences.getString("posid", htmlT1Activity.app.defaultPosId);
            new CvmQueryTask(this, htmlT1Activity, posId, phoneNo).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void requestSms(String link) {
        try {
            // Only the first query field is sent as the phone number; for "page?A&B" the request
            // carries "A".
            new SmsFlagTask(this, link.split("\\?")[1].split("\\&")[0]).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void startRegister(HtmlT1Activity htmlT1Activity, String link) {
        try {
            // Fields 0 to 2 are flag, phone number and code. For flag "2", seven more fields
            // follow; for other flags, only field 3 is read.
            String[] fields = link.split("\\?")[1].split("\\&");
            String flag = fields[0];
            String phoneNo = fields[1];
            String sms = fields[2];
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
                // Each detail drops its first character, so a field "xValue" becomes "Value". An
                // empty field throws and no thread starts.
                userId = fields[3].substring(1);
                name = fields[4].substring(1);
                sex = fields[5].substring(1);
                cardId = fields[6].substring(1);
                addr = fields[7].substring(1);
                email = fields[8].substring(1);
                zipcode = fields[9].substring(1);
            } else {
                nfc = fields[3];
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

    /**
     * Resets the stored phone number to "0", the fallback every reader here uses, so later
     * requests carry "0" as if none was saved.
     */
    public static void clearPhoneNo(HtmlT1Activity htmlT1Activity) {
        SharedPreferences.Editor editor = htmlT1Activity.app.preferences.edit();
        editor.putString("phoneNo", "0");
        editor.commit();
    }
}
