/*
 * Declares the card operations a reader implementation must provide, each sending one card command
 * and returning an ApduResponse whose status 9000 means success; ApduBuilder implements them by
 * framing each command and sending it through the Bluetooth reader.
 */
package com.jy.sptcc.nfc.apdu;

/**
 * Command to the card
 */
public interface CardCommands {

    /**
     * Selects a file in the IC chip.
     * @param data 要选在的文件名ID
     * @return ApDU response.状态值为9000（成功）
     */
    ApduResponse selectFile(byte... data);
    
    ApduResponse selectApplication(byte... data);
    
    ApduResponse readBinary(int sfi);

    ApduResponse readRecord(int sfi, int index);
    
    ApduResponse verifyPin();
    
    ApduResponse getChallenge();
    
    ApduResponse writeBinary(byte... data);
    
    ApduResponse getBalance();
    
    ApduResponse updateBinary(byte... data);
    
    ApduResponse getRandomNumber();
    
    /**
     * ApduBuilder's version returns null, not a failure response, when selection or the read
     * fails, so callers must check for null.
     */
    ApduResponse readCardInfo();
    
    void reset();
    
    boolean isReady();
    
    ApduResponse initTransaction(byte... data);
    
    ApduResponse debit(byte... data);
    
    ApduResponse initCredit(byte... data);
    
    ApduResponse internalAuthenticate(byte... data);
}
