package com.jy.sptcc.nfc.apdu;

import android.nfc.tech.IsoDep;

import com.jy.sptcc.nfc.transaction.CardReader;

import java.nio.ByteBuffer;

/**
 * Implementation of {@link CardCommands} for a card on the phone's NFC: the same card commands as
 * {@link ApduBuilder}, sent as they are through {@link IsoDep#transceive}, the tag connected first.
 * A failure gives {@link ApduResponse#FAILURE_DATA}, as in ApduBuilder.
 */
public class IsoDepApdu implements CardCommands {
    private final IsoDep isoDep;

    public IsoDepApdu(IsoDep isoDep) {
        this.isoDep = isoDep;
    }

    /** Sends one command to the card and returns its reply, status bytes included. */
    byte[] transceive(byte[] cmd) {
        try {
            return isReady() ? isoDep.transceive(cmd) : ApduResponse.FAILURE_DATA;
        } catch (Exception e) {
            return ApduResponse.FAILURE_DATA;
        }
    }

    private ApduResponse send(byte... cmd) {
        return new ApduResponse(transceive(cmd));
    }

    /** Header, Lc, data and, when le is not null, Le. */
    private ApduResponse send(int cla, int ins, int p1, int p2, byte[] data, Integer le) {
        ByteBuffer buf = ByteBuffer.allocate(data.length + (le == null ? 5 : 6));
        buf.put((byte) cla).put((byte) ins).put((byte) p1).put((byte) p2).put((byte) data.length).put(data);
        if (le != null) {
            buf.put(le.byteValue());
        }
        return send(buf.array());
    }

    public ApduResponse selectFile(byte... data) {
        return send(0x00, 0xA4, 0x00, 0x00, data, 0);
    }

    public ApduResponse selectApplication(byte... data) {
        return send(0x00, 0xA4, 0x04, 0x02, data, 0);
    }

    public ApduResponse readBinary(int sfi) {
        return send((byte) 0x00, (byte) 0xB0, (byte) (0x80 | sfi & 0x1F), (byte) 0x00, (byte) 0x00);
    }

    public ApduResponse readRecord(int sfi, int index) {
        return send((byte) 0, (byte) 0xB2, (byte) index, (byte) ((sfi << 3) | 4), (byte) 0);
    }

    public ApduResponse verifyPin() {
        return send(0x00, 0x20, 0x00, 0x00, new byte[] { (byte) 0x88, (byte) 0x88, (byte) 0x88 }, null);
    }

    public ApduResponse getChallenge() {
        return getRandomNumber();
    }

    public ApduResponse writeBinary(byte... data) {
        return send(0x04, 0xD6, 0x95, 0x18, data, null);
    }

    public ApduResponse getBalance() {
        return send((byte) 0x80, (byte) 0x5C, (byte) 0x00, (byte) 0x02, (byte) 0x04);
    }

    /** As in ApduBuilder, the length byte is always 8. */
    public ApduResponse updateBinary(byte... data) {
        ByteBuffer buf = ByteBuffer.allocate(data.length + 5);
        buf.put((byte) 0x04).put((byte) 0xD6).put((byte) 0x95).put((byte) 0x18).put((byte) 8).put(data);
        return send(buf.array());
    }

    public ApduResponse getRandomNumber() {
        return send((byte) 0x00, (byte) 0x84, (byte) 0x00, (byte) 0x00, (byte) 0x04);
    }

    /** Bytes 2 and 3 of file 21 of the city application followed by 9000, or null if a step fails. */
    public ApduResponse readCardInfo() {
        if (selectApplication(CardReader.apduReadCity).isSuccess()) {
            byte[] file = readBinary(21).getBytes();
            if (file.length < 4) {
                return null;
            }
            return new ApduResponse(new byte[] { file[2], file[3], (byte) 0x90, 0x00 });
        }
        return null;
    }

    /** Ends the card session. */
    public void reset() {
        try {
            isoDep.close();
        } catch (Exception e) {
        }
    }

    /** Connects the tag when it is not; false when the card is gone. */
    public boolean isReady() {
        try {
            if (!isoDep.isConnected()) {
                isoDep.connect();
            }
            return isoDep.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    public ApduResponse initTransaction(byte... data) {
        return send(0x80, 0x50, 0x00, 0x02, data, 0x10);
    }

    public ApduResponse debit(byte... data) {
        return send(0x80, 0x52, 0x00, 0x00, data, 0x04);
    }

    public ApduResponse initCredit(byte... data) {
        return send(0x80, 0x50, 0x01, 0x02, data, 0x0F);
    }

    public ApduResponse internalAuthenticate(byte... data) {
        return send(0x80, 0x5A, 0x00, 0x02, data, 0x08);
    }
}
