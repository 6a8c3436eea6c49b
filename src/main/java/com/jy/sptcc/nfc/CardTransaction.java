/*
 * Chooses the card transport by the type of the first argument and wraps it as an APDU channel:
 * ApduBuilder for the Bluetooth reader, WalkposApdu for the WalkPos driver, IsoDepApdu for an NFC
 * tag. Only the params are passed on to CardTransaction2.recharge. The journal check instead goes
 * to NfcTagRunner in ONLINE mode.
 */
package com.jy.sptcc.nfc;

import android.content.Intent;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Parcelable;

import com.dalvetec.device.TransactionProcess;
import com.jy.sptcc.nfc.apdu.ApduBuilder;
import com.jy.sptcc.nfc.apdu.IsoDepApdu;
import com.jy.sptcc.nfc.apdu.WalkposApdu;
import com.jy.sptcc.nfc.transaction.CardTransaction2;

/**
 * The card loads and the journal check of the screens' tasks: wraps the transport as CardCommands
 * the way NfcTagRunner does (the tag in an intent through IsoDep, the Bluetooth reader, the WalkPos
 * terminal) and hands on to {@link CardTransaction2}. The result is CardTransaction2's: its code
 * first. The order data (the screen's order query) is not needed by the load, whose params carry
 * the amount, terminal, phone and order.
 */
public final class CardTransaction {
    private CardTransaction() {
    }

    /**
     * The same params reach CardTransaction2 whichever transport is used, so their order must
     * match what it reads.
     */
    public static String[] recharge(BtMessageHandler reader, String orderData, String... params) {
        return CardTransaction2.recharge(new ApduBuilder(reader), params);
    }

    public static String[] recharge(TransactionProcess process, String orderData, String... params) {
        return CardTransaction2.recharge(new WalkposApdu(process), params);
    }

    /** Null when the intent holds no tag with IsoDep, as in NfcTagRunner. */
    public static String[] recharge(Intent intent, String orderData, String... params) {
        IsoDep isodep = isoDep(intent);
        return isodep == null ? null : CardTransaction2.recharge(new IsoDepApdu(isodep), params);
    }

    /** The load of a paid order on the tag, as {@link #recharge(Intent, String, String...)}. */
    public static String[] resumeRecharge(Intent intent, String orderData, String... params) {
        return recharge(intent, orderData, params);
    }

    /** A journal entry checked on the tag and with the card host: {code, load state}. */
    public static String[] queryCardInfo(Intent intent, String... params) {
        return NfcTagRunner.runOnTagMode(intent, "ONLINE", params);
    }

    private static IsoDep isoDep(Intent intent) {
        // The tag comes from the NfcAdapter.EXTRA_TAG extra. IsoDep.get returns null for a tag
        // without IsoDep, and recharge then returns null.
        Parcelable parcelable = intent.getParcelableExtra("android.nfc.extra.TAG");
        return parcelable == null ? null : IsoDep.get((Tag) parcelable);
    }
}
