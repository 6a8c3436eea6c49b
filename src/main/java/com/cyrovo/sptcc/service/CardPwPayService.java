/*
 * Sends a voucher payment request on a new thread and posts exactly one message to the screen's
 * handler with the parsed reply.
 */
package com.cyrovo.sptcc.service;

import android.os.Message;

import com.cyrovo.sptcc.constant.MessageType;
import com.cyrovo.sptcc.cordova.Recharge;
import com.cyrovo.sptcc.net.MessageClient;

import org.json.JSONObject;

/**
 * Card-password (voucher) payment: sends the card number and the password of the CardPwPayCall
 * link (Recharge.payParams fields 0 and 5) to the backend; the reply goes to the screen's handler
 * as message 4 (a JSONObject with Status, QCAMT, ID), or -4 when there is none.
 */
public final class CardPwPayService {
	public void pay(final Recharge recharge, String link) {
		final String[] params = Recharge.payParams;
		final String phoneNo = recharge.app.preferences.getString("phoneNo", "0");
		new Thread() {
			@Override
			public void run() {
				// Starts as -4. A failed request, or a reply that does not parse as a JSON object,
				// throws before what is set to 4, so -4 is what gets sent.
				Message msg = recharge.getHandler().obtainMessage(-4);
				try {
					String reply = MessageClient.request(MessageType.CARD_PW.getUrl() + "?cardno=" + params[0]
							+ "&pw=" + params[5] + "&phone=" + phoneNo);
					msg.obj = new JSONObject(reply);
					msg.what = 4;
				} catch (Exception e) {
					e.printStackTrace();
				}
				recharge.getHandler().sendMessage(msg);
			}
		}.start();
	}
}
