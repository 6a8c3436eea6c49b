/*
 * Runs the Alipay payment on a new thread. It asks the backend for an order, writes the order's
 * numbers into the shared Recharge.payParams, stores the terminal id and starts the payment, then
 * posts exactly one message to the screen's handler.
 */
package com.cyrovo.sptcc.service;

import android.os.Message;

import com.cyrovo.sptcc.constant.MessageType;
import com.cyrovo.sptcc.cordova.Recharge;
import com.cyrovo.sptcc.net.MessageClient;
import com.jy.sptcc.nfc.CardIdTransfer;

/**
 * Alipay payment: orders the load of the alipayCall link from the backend (TN, as the UnionPay
 * payment does), then pays it through Alipay; the result goes to the screen's handler as message 1
 * (a com.alipay.a.b), or -1 when no order was made.
 */
public final class AlipayService {
	public void pay(final Recharge recharge, String link) {
		final String[] params = Recharge.payParams;
		final String[] hb = Recharge.hbParams;
		final String cardNo = "htk".equals(recharge.app.nfcCardType) ? recharge.app.nfcCardNo
				: CardIdTransfer.OuterIdToInnerId(recharge.app.nfcCardNo);
		final String phoneNo = recharge.app.preferences.getString("phoneNo", "0");
		new Thread() {
			@Override
			public void run() {
				// Obtained as -1 first, so any failure below still sends -1. That includes a null
				// reply from a non-200 status, which fails at split.
				Message msg = recharge.getHandler().obtainMessage(-1);
				try {
					String[] order = MessageClient.request(MessageType.TN.getUrl() + "?cardno=" + cardNo + "&amt=" + params[1]
							+ "&phone=" + phoneNo + "&hbnum=" + ("0000000000".equals(hb[0]) ? "0" : "1") + "&hbid=" + hb[0]
							+ "&hbamt=" + hb[1]).split("&");
					// The reply splits into tn, posid and order number. They are written into the
					// shared payParams array, so the screen sees them when message 1 arrives.
					params[3] = order[0];
					params[4] = order[2];
					recharge.app.putValue("posid", order[1]);
					msg.obj = com.alipay.a.b.pay("out_trade_no=" + order[2] + "&total_fee=" + params[1]);
					msg.what = 1;
				} catch (Exception e) {
					e.printStackTrace();
				}
				recharge.getHandler().sendMessage(msg);
			}
		}.start();
	}
}
