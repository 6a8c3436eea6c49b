/*
 * Looks up information for the stored phone number on a worker thread and delivers it to the
 * activity's main handler with code 100. The CVMMsg2323 request has posId in its header and
 * phoneNo in both reqBody and reqPI. It is encoded with HttpClient2 and sent through ReportClient.
 * The second element of the reply is Base64-decoded and parsed into the response, whose rspBody
 * info becomes obj.
 */
package com.cyrovo.sptcc.task;

import android.os.Message;

import com.cyrovo.sptcc.cordova.HtmlT1Activity;
import com.jy.sptcc.nfc.codec.Base64Decoder;
import com.jy.sptcc.nfc.codec.HttpClient2;
import com.jy.sptcc.nfc.codec.ReportClient;
import com.jy.sptcc.nfc.protocol.CVMMsg2323;

final class CvmQueryTask extends Thread {
    final SmsController owner;
    private final HtmlT1Activity activity;
    private final String posId;
    private final String phoneNo;

    CvmQueryTask(SmsController smsController, HtmlT1Activity htmlT1Activity, String posId, String phoneNo) {
        super();
        this.owner = smsController;
        this.activity = htmlT1Activity;
        this.posId = posId;
        this.phoneNo = phoneNo;
    }

    @Override
    public final void run() {
        Message messageObtainMessage = this.activity.getHandler().obtainMessage();
        CVMMsg2323 query = new CVMMsg2323();
        query.head.setBytes("2323", this.posId);
        query.reqBody.setBytes(this.phoneNo);
        query.reqPI.setBytes(this.phoneNo);
        try {
            query.setRsp(Base64Decoder.base64Decode(ReportClient.sendReport(HttpClient2.encode(query.getReq()))[1]));
            messageObtainMessage.obj = query.rspBody.getInfo();
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure a message with code 100 is still sent, carrying a seven-element array
            // of empty strings instead of the response info.
            messageObtainMessage.obj = new String[]{"", "", "", "", "", "", ""};
        }
        messageObtainMessage.what = 100;
        this.activity.getHandler().sendMessage(messageObtainMessage);
    }
}
