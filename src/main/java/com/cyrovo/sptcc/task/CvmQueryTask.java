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

    CvmQueryTask(SmsController smsController, HtmlT1Activity htmlT1Activity, String str, String str2) {
        super();
        this.owner = smsController;
        this.activity = htmlT1Activity;
        this.posId = str;
        this.phoneNo = str2;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public final void run() {
        Message messageObtainMessage = this.activity.getHandler().obtainMessage();
        CVMMsg2323 cVMMsg2323 = new CVMMsg2323();
        cVMMsg2323.head.setBytes("2323", this.posId);
        cVMMsg2323.reqBody.setBytes(this.phoneNo);
        cVMMsg2323.reqPI.setBytes(this.phoneNo);
        try {
            cVMMsg2323.setRsp(Base64Decoder.base64Decode(ReportClient.sendReport(HttpClient2.encode(cVMMsg2323.getReq()))[1]));
            messageObtainMessage.obj = cVMMsg2323.rspBody.getInfo();
        } catch (Exception e) {
            e.printStackTrace();
            messageObtainMessage.obj = new String[]{"", "", "", "", "", "", ""};
        }
        messageObtainMessage.what = 100;
        this.activity.getHandler().sendMessage(messageObtainMessage);
    }
}
