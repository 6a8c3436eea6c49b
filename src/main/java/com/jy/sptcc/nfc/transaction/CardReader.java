package com.jy.sptcc.nfc.transaction;

import com.jy.sptcc.nfc.apdu.CardCommands;
import com.jy.sptcc.nfc.pboc.PbocCard;

/**
 * Reads a card through its {@link CardCommands}: the base of {@link CardTransaction2}, with the
 * files it selects, and the readers NfcTechHelper calls. A jtk card is read by pboc/ as
 * {info, log}; an htk card by {@link CardTransaction2#readCityCode} as {code, info, rows}; an
 * ONLINE query checks a journal entry on the card with the card host
 * ({@link CardTransaction2#prepareRecharge}, {code, load state}).
 */
public abstract class CardReader {
    /** The master file 3F00. */
    public static final byte[] apduSelectMf = {0x3F, 0x00};
    /** The purse directory 1001, holding the balance and file 0015. */
    public static final byte[] apduReadEf4 = {0x10, 0x01};
    /** The card's service application by name, whose file 0015 holds the city code. */
    public static final byte[] apduReadCity = {(byte) 0xA0, 0x00, 0x00, 0x00, 0x03, (byte) 0x86, (byte) 0x98, 0x07, 0x01};

    CardReader() {
    }

    /** A jtk card's {info, log}; {"", ""} when the card does not answer its selects. */
    public static String[] readRecords(CardCommands cmd) {
        String[] info = PbocCard.cardInfo(cmd);
        return info != null ? info : new String[]{"", ""};
    }

    public static String[] readFields(CardCommands cmd, String... params) {
        return readRecords(cmd);
    }

    /** An htk card's {code, info, rows}. */
    public static String[] readCardData(CardCommands cmd) {
        return CardTransaction2.readCityCode(cmd);
    }

    public static String[] queryHistory(CardCommands cmd, String... params) {
        return readCardData(cmd);
    }

    /** Offline: the card alone, {code, info, rows}. */
    public static String[] queryInfo(CardCommands cmd, String... params) {
        return readCardData(cmd);
    }

    /** ONLINE: the journal entry given by params checked on the card and with the card host. */
    public static String[] queryDetail(CardCommands cmd, String... params) {
        return CardTransaction2.prepareRecharge(cmd, params);
    }

    public static String[] readExtra(CardCommands cmd, String... params) {
        return queryDetail(cmd, params);
    }
}
