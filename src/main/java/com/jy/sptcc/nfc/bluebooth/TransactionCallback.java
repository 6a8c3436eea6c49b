package com.jy.sptcc.nfc.bluebooth;

import android.os.Handler;
import android.os.Message;

import com.dalvetec.device.TransactionProcess;
import com.dalvetec.template.impl.TransactionListener;

import java.util.HashMap;

/**
 * 本地蓝牙POS一体机监听
 */
public final class TransactionCallback implements TransactionListener {
    /**
     * Static and assigned elsewhere; onBluetoothConnected calls checkCard on it without a null
     * check.
     */
    public static TransactionProcess transactionProcess = null;


    public TransactionCallback() {
        super();
    }

    private Handler handler;

    /**
     * Must be called before the connect or card callbacks arrive, since both use handler without a
     * null check.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public int HostSendRecv(byte[] request, int requestLength, byte[] response, String testCase) {
        return 0;
    }

    @Override
    public void onDebug(String message) {

    }

    @Override
    public int onGetRID(byte[] rid, int ridLength, int index, byte[] modulus, byte[] exponent) {
        return 0;
    }

    @Override
    public int onAppSelect(int count, String[] apps) {
        return 0;
    }

    @Override
    public int onGetTerminalTag(String aid, byte[] tags) {
        return 0;
    }

    @Override
    public int onInputPIN(byte[] pin) {
        return 0;
    }

    @Override
    public void onTransactResult(int result, int transType, String pan, String pubKeyIndex,
                                 String panSequence, String[] scriptResults) {

    }

    @Override
    public void onUpdateProcess(int progress) {

    }

    @Override
    public void onWaitingForCardSwipe() {
        System.out.println("请放非接卡");
    }

    @Override
    public void onCheckCardCompleted(int cardType, int status, String pan, String cardSequence,
                                     HashMap cardData) {
        System.out.println("onCheckCardCompleted");
        // A result without a UUID entry posts nothing to the handler.
        String uuid = (String) cardData.get("UUID");
        if (uuid != null) {
            System.out.println("onCheckCardCompleted uuid:" + uuid);
            // Posts what 60 with both args 0 and the UUID text as obj to the handler given to
            // setHandler.
            Message message = handler.obtainMessage(60, 0, 0, "UUID: " + uuid);
            message.sendToTarget();
        }
    }

    @Override
    public void onBluetoothConnected() {
        System.out.println("onBluetoothConnected");
        byte[] data = new byte[16];
        // The card check starts as soon as the link is up, before message 70 is posted, and writes
        // into the 16-byte buffer passed with its length.
        transactionProcess.checkCard((byte) 4, 0x10100002, data, data.length, 10 * 60);
        Message message = handler.obtainMessage(70);
        message.sendToTarget();
    }

    @Override
    public void onBluetoothBounding() {

    }

    @Override
    public int onGetAllAID(byte[] aidList) {
        return 0;
    }

    @Override
    public int onGetOfflineTotalAmount() {
        return 0;
    }

    @Override
    public void onBluetoothConnectFail() {
        System.out.println("onBluetoothConnectFail");
    }

    @Override
    public void onTimeout() {

    }

    @Override
    public int onCheckCRL(String rid, String index, String serial) {
        return 0;
    }


}
