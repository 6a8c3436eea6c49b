/*
 * A callback interface that the WalkPos driver calls during a transaction. The methods returning
 * int hand a value back to the driver, while the void ones only report progress, Bluetooth link
 * state, card checks or the final result. An implementation must cover every method, because the
 * interface has no defaults.
 */
package com.dalvetec.template.impl;

import java.util.HashMap;

/**
 * What the WalkPos driver (com.dalvetec.device.TransactionProcess) reports to, and asks of, the
 * app: the Bluetooth link, card checks, the EMV requests of a transaction and its result.
 */
public interface TransactionListener {
    int HostSendRecv(byte[] request, int requestLength, byte[] response, String testCase);

    void onDebug(String message);

    int onGetRID(byte[] rid, int ridLength, int index, byte[] modulus, byte[] exponent);

    int onAppSelect(int count, String[] apps);

    int onGetTerminalTag(String aid, byte[] tags);

    int onInputPIN(byte[] pin);

    void onTransactResult(int result, int transType, String pan, String pubKeyIndex, String panSequence,
                          String[] scriptResults);

    void onUpdateProcess(int progress);

    void onWaitingForCardSwipe();

    void onCheckCardCompleted(int cardType, int status, String pan, String cardSequence,
                              HashMap<String, Object> cardData);

    void onBluetoothConnected();

    void onBluetoothBounding();

    int onGetAllAID(byte[] aidList);

    int onGetOfflineTotalAmount();

    void onBluetoothConnectFail();

    void onTimeout();

    int onCheckCRL(String rid, String index, String serial);
}
