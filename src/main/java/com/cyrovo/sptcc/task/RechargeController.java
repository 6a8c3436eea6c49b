/*
 * Starts the two background steps of a recharge: the order request, and separately the
 * confirmation polling. Each call starts a new thread and returns at once, and the results arrive
 * through the activity's handler.
 */
package com.cyrovo.sptcc.task;

import com.cyrovo.sptcc.cordova.HtmlT1Activity;
import com.jy.sptcc.nfc.CardIdTransfer;

public final class RechargeController {
    public final void startRecharge(HtmlT1Activity htmlT1Activity) {
        // The card number is passed as stored when nfcCardType is "htk"; otherwise it is converted
        // with CardIdTransfer.OuterIdToInnerId.
        new RechargeRequestTask(this, "htk".equals(htmlT1Activity.app.nfcCardType) ? htmlT1Activity.app.nfcCardNo : CardIdTransfer.OuterIdToInnerId(htmlT1Activity.app.nfcCardNo), htmlT1Activity.app.preferences.getString("phoneNo", "0"), htmlT1Activity).start();
    }

    public final void startOrderConfirm(HtmlT1Activity htmlT1Activity) {
        new OrderConfirmTask(this, htmlT1Activity).start();
    }
}
