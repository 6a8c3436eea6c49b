/*
 * Starts a UnionPay payment from the plugin's activity when it receives a what-99 message carrying
 * the transaction number as a String; other messages are ignored.
 */
package com.cyrovo.sptcc.cordova;

import android.os.Handler;
import android.os.Message;

import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

final class UnionPayHandler extends Handler {
	final NotifyPlugin plugin;

	UnionPayHandler(NotifyPlugin plugin) {
		super();
		this.plugin = plugin;
	}

	public final void handleMessage(Message msg) {
		// 接收到tn后进行支付逻辑操作
		switch (msg.what) {
		case 99:
			String tn = (String) msg.obj;
			UPPayAssistEx.startPayByJAR(this.plugin.cordova.getActivity(),
					PayActivity.class, null, null, tn, "00");
			break;
		}

	}
}
