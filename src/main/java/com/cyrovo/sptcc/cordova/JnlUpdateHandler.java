/*
 * Handles the result of a journal-entry card check on the UI thread, reports it to the page's
 * checkJnlResult script and clears NFCpage.checkingJnl in every case.
 */
package com.cyrovo.sptcc.cordova;

import android.os.Handler;
import android.os.Message;

import com.cyrovo.sptcc.constant.TxCode;

final class JnlUpdateHandler extends Handler {
	final NFCpage page;

	JnlUpdateHandler(NFCpage page) {
		super();
		this.page = page;
	}

	public final void handleMessage(Message msg) {
		String[] parts = (String[]) msg.obj;
		switch (msg.what) {
		case 9000:
			// On what 9000, parts[1] is the card state: "02", "03" and "04" map to LOAD_OK,
			// LOAD_BACK and LOAD_CP, and any other value keeps TxCode.NONE.
			NFCpage.cardType = parts[1];
			TxCode status = TxCode.NONE;
			if ("02".equals(NFCpage.cardType)) {
				status = TxCode.LOAD_OK;
			} else if ("03".equals(NFCpage.cardType)) {
				status = TxCode.LOAD_BACK;
			} else if ("04".equals(NFCpage.cardType)) {
				status = TxCode.LOAD_CP;
			}
			if (!"未知状态".equals(status.description())) {
				this.page.webView.loadUrl("javascript:checkJnlResult("
						+ NFCpage.logIndex + ",'" + status.description() + "');");
				// The order number is the fourth comma-separated part of field 5 of the log entry
				// at NFCpage.logIndex, so nfcLogs and logIndex must be set before this message
				// arrives.
				this.page.app
						.execSql(
								"UPDATE tran_jnl SET txcode=? where orderNo=?",
								new Object[] {
										status.code(),
										((String[]) NFCpage.nfcLogs.get(NFCpage.logIndex.intValue()))[5]
												.split(",")[3] });
			} else {
				this.page.webView.loadUrl("javascript:checkJnlResult("
						+ NFCpage.logIndex + ");");
			}
			NFCpage.checkingJnl = false;
			break;
		default:
			// The card check failed (its code): the entry's state stays unknown.
			this.page.webView.loadUrl("javascript:checkJnlResult("
					+ NFCpage.logIndex + ");");
			NFCpage.checkingJnl = false;
		}

	}
}
