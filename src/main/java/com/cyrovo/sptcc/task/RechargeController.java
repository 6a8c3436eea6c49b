package com.cyrovo.sptcc.task;

import com.cyrovo.sptcc.cordova.HtmlT1Activity;
import com.jy.sptcc.nfc.CardIdTransfer;

public final class RechargeController {
    public final void startRecharge(HtmlT1Activity htmlT1Activity) {
        new RechargeRequestTask(this, "htk".equals(htmlT1Activity.session.cardType) ? htmlT1Activity.session.cardNo : CardIdTransfer.OuterIdToInnerId(htmlT1Activity.session.cardNo), htmlT1Activity.session.prefs.getString("phoneNo", "0"), htmlT1Activity).start();
    }

    public final void startOrderConfirm(HtmlT1Activity htmlT1Activity) {
        new OrderConfirmTask(this, htmlT1Activity).start();
    }
}
