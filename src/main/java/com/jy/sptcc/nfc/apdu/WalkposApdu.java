package com.jy.sptcc.nfc.apdu;

import com.dalvetec.device.TransactionProcess;

import java.util.Arrays;

/**
 * Implementation of {@link CardCommands} for a card on the WalkPos terminal: the card commands of
 * {@link IsoDepApdu}, sent through the driver's {@code PCDSendRecv}. A failure (the driver's
 * negative codes, or a reply without status bytes) gives {@link ApduResponse#FAILURE_DATA}.
 */
public final class WalkposApdu extends IsoDepApdu {
    private final TransactionProcess process;

    public WalkposApdu(TransactionProcess process) {
        super(null);
        this.process = process;
    }

    @Override
    byte[] transceive(byte[] cmd) {
        try {
            byte[] recv = new byte[512];
            int n = process.PCDSendRecv(cmd, cmd.length, recv);
            return n < 2 ? ApduResponse.FAILURE_DATA : Arrays.copyOf(recv, n);
        } catch (Exception e) {
            return ApduResponse.FAILURE_DATA;
        }
    }

    /** The terminal holds the card; as in ApduBuilder, always true. */
    @Override
    public boolean isReady() {
        return true;
    }

    /** Does nothing, as in ApduBuilder. */
    @Override
    public void reset() {
    }
}
