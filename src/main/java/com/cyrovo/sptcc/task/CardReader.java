/*
 * Reads the tapped card synchronously on the caller's thread and starts one worker task per load
 * or journal check. readCard chooses runOnTagAlt or runOnTag by the application's card category
 * and stores balance and city code on the application. Callers should call prepareCardRead first,
 * because a short or failed read here leaves those fields as they were.
 */
package com.cyrovo.sptcc.task;

import com.cyrovo.sptcc.cordova.HtmlT1Activity;
import com.cyrovo.sptcc.cordova.MyApplication;
import com.cyrovo.sptcc.cordova.Recharge;
import com.jy.sptcc.nfc.NfcTagRunner;

/**
 * The screens' card reader: reads the card tapped on the phone, and starts the card loads (on the
 * phone, the Bluetooth reader or the WalkPos terminal) and the journal checks on their threads,
 * which answer the screen's timer handler.
 */
public final class CardReader {
    /**
     * Reads the card of the screen's tag intent. A jtk card gives {info, log}, an htk card (the
     * screen's card category) {code, info, log}; no card read gives "" in the first place. The
     * card's balance and city code are kept on the application.
     */
    public static String[] readCard(HtmlT1Activity activity) {
        MyApplication app = activity.app;
        boolean htk = "htk".equals(app.cardCategory);
        String[] card = null;
        try {
            // Any exception is printed and handled as though no card was read.
            card = htk ? NfcTagRunner.runOnTagAlt(activity.getIntent()) : NfcTagRunner.runOnTag(activity.getIntent());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The info string is field 1 for htk and field 0 for jtk; null or empty means nothing was
        // read.
        if (card == null || card[htk ? 1 : 0] == null || "".equals(card[htk ? 1 : 0])) {
            // On failure, an htk read still passes back its code when the runner returned one.
            return htk ? new String[]{card == null ? "" : card[0], "", ""} : new String[]{"", ""};
        }
        String[] info = card[htk ? 1 : 0].split("\\|");
        // A read cut short gives fewer fields: balance and city code are then left unknown.
        if (info.length > 9) {
            // Field positions differ: jtk has the balance at 1 and the city code at 8, while htk
            // has the balance at 9 and the city code at 0.
            app.nfcBalance = htk ? info[9] : info[1];
            app.nfcCityCode = htk ? info[0] : info[8];
        }
        return card;
    }

    /** Loads the pending order onto the jtk card tapped on the phone (or the WalkPos card, see startWalkPos). */
    public final void processCard(Recharge recharge) {
        // payParams[1], the amount, is read now, when the task is created, not when it runs.
        new CardPayTask(this, recharge, Recharge.payParams[1]).start();
    }

    public final void processHtkCard(Recharge recharge) {
        new NfcPayTask(this, recharge, Recharge.payParams[1]).start();
    }

    /** Loads the pending order onto the card on the Bluetooth reader (its message 0). */
    public final void startRecharge(Recharge recharge) {
        new BluetoothPayTask(this, recharge).start();
    }

    /** Loads the pending order onto the card on the WalkPos terminal (its message 60). */
    public final void startWalkPos(Recharge recharge) {
        new CardPayTask(this, recharge, Recharge.payParams[1]).start();
    }

    /** Asks the tapped card for the state of the journal entry NFCpage.logIndex. */
    public final void checkJnl(HtmlT1Activity activity) {
        new NfcInfoTask(this, activity).start();
    }

    public final void checkHtkJnl(HtmlT1Activity activity) {
        new NfcInfoTask(this, activity).start();
    }
}
