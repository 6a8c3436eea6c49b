/*
 * Builds and sends the card host's journal query on a worker thread, reads the phone's own loads
 * from tran_jnl as a JavaScript array literal, and turns a chosen journal entry into the pending
 * order. query picks the 2333 message for htk cards and 2317 otherwise, sends it through send, and
 * posts one message. loadLog and prepareBcRecharge run on the caller's thread.
 */
package com.cyrovo.sptcc.service;

import java.util.List;

import android.database.Cursor;
import android.os.Message;

import com.cyrovo.sptcc.constant.TxCode;
import com.cyrovo.sptcc.cordova.HtmlT1Activity;
import com.cyrovo.sptcc.cordova.MyApplication;
import com.cyrovo.sptcc.cordova.NFCpage;
import com.jy.sptcc.nfc.CardIdTransfer;
import com.jy.sptcc.nfc.codec.Base64Decoder;
import com.jy.sptcc.nfc.codec.HttpClient2;
import com.jy.sptcc.nfc.codec.ReportClient;
import com.jy.sptcc.nfc.protocol.CVMMsg2317;
import com.jy.sptcc.nfc.protocol.CVMMsg2333;

/**
 * A card's recharge journal: the card host's (2317 for a jtk card, 2333 for an htk card), the
 * phone's own (tran_jnl), and the pending order made from a journal entry.
 */
public final class CardQueryOperator {
	/**
	 * Queries the card host for the card of a cardCheckQuery?cardId&serial&mode link: the screen's
	 * handler gets message 100 with the journal rows, 101 when the host refuses, 102 when it
	 * can't be reached.
	 */
	public void queryCard(HtmlT1Activity activity, String link) {
		query(activity, link, false);
	}

	public void queryHtkCard(HtmlT1Activity activity, String link) {
		query(activity, link, true);
	}

	private static void query(final HtmlT1Activity activity, String link, final boolean htk) {
		// The card number is the first '&' field after '?', so "cardCheckQuery?123&4&5" gives
		// "123".
		final String cardNo = link.split("\\?")[1].split("&")[0];
		final String phoneNo = activity.app.preferences.getString("phoneNo", "0");
		// The terminal id the backend stored, or defaultPosId before one exists.
		final String posId = activity.app.preferences.getString("posid", activity.app.defaultPosId);
		new Thread() {
			@Override
			public void run() {
				// 102 is the default, so any exception, including send's on a non-200 status, is
				// reported as the host being unreachable.
				Message msg = activity.getHandler().obtainMessage(102);
				try {
					String code;
					List rows;
					if (htk) {
						CVMMsg2333 req = new CVMMsg2333();
						req.head.setBytes("2333", posId);
						req.reqBody.setBytes(MyApplication.getCurrentTime("yyyyMMdd"), "0000", phoneNo, cardNo);
						req.reqPI.setBytes("000000000000000", phoneNo);
						req.setRsp(send(req.getReq()));
						code = req.rspBody.getResponseCode();
						rows = req.rspBody.getJnl();
					} else {
						CVMMsg2317 req = new CVMMsg2317();
						req.head.setBytes("2317", posId);
						req.reqBody.setBytes(phoneNo, cardNo);
						req.reqPI.setBytes("000000000000000", phoneNo);
						req.setRsp(send(req.getReq()));
						code = req.rspBody.getResponseCode();
						rows = req.rspBody.getJnl();
					}
					// Any response code other than "00" gives 101; the rows are attached in both
					// cases.
					msg.what = "00".equals(code) ? 100 : 101;
					msg.obj = rows;
				} catch (Exception e) {
					e.printStackTrace();
				}
				activity.getHandler().sendMessage(msg);
			}
		}.start();
	}

	private static byte[] send(byte[] request) throws Exception {
		// reply[0] is compared as the HTTP status and reply[1] is Base64-decoded into the raw
		// response message.
		String[] reply = ReportClient.sendReport(HttpClient2.encode(request));
		if (!"200".equals(reply[0])) {
			throw new IllegalStateException("card host: " + reply[0]);
		}
		return Base64Decoder.base64Decode(reply[1]);
	}

	/**
	 * The phone's loads of the card of a loadLog?cardId link, newest first, as a JavaScript array of
	 * [time, amount, order number, state].
	 */
	public String loadLog(HtmlT1Activity activity, String link) {
		String cardNo = link.split("\\?")[1].split("&")[0];
		activity.app.openDatabase();
		Cursor c = activity.app.database.rawQuery("SELECT time, amt, orderNo, txcode FROM tran_jnl WHERE cardNo=? ORDER BY time DESC",
				new String[] {cardNo});
		StringBuilder rows = new StringBuilder("[");
		try {
			while (c.moveToNext()) {
				// Each code is swapped for its TxCode description; a code that no constant has is
				// shown as stored.
				String state = c.getString(3);
				for (TxCode code : TxCode.values()) {
					if (code.code().equals(state)) {
						state = code.description();
					}
				}
				// The comma goes before every row except the first, because the builder holds only
				// "[" until a row is added.
				rows.append(rows.length() > 1 ? "," : "").append("['").append(jsText(c.getString(0))).append("','")
						.append(jsText(c.getString(1))).append("','").append(jsText(c.getString(2))).append("','")
						.append(jsText(state)).append("']");
			}
		} finally {
			c.close();
		}
		return rows.append("]").toString();
	}

	/**
	 * Makes the order of journal entry i (a startBcRecharge?i or startOnBcRecharge?i link) the
	 * application's pending order, for Recharge to load onto the card.
	 */
	public void prepareBcRecharge(NFCpage page, String link) {
		// The index is everything after '?', parsed as an int. row[5] is a comma list whose field
		// 0 holds the card id.
		String[] row = (String[]) NFCpage.nfcLogs.get(Integer.parseInt(link.split("\\?")[1]));
		String[] entry = row[5].split(",");
		String[] pay = new String[5];
		// For a jtk card, the outer number is derived from entry[0] past its first ten characters;
		// an htk card takes entry[0] whole.
		pay[0] = "htk".equals(page.app.cardCategory) ? entry[0] : CardIdTransfer.InnerIdToOuterId(entry[0].substring(10));
		// row[3] is in cents: "5000" gives "50.0".
		pay[1] = String.valueOf(Double.parseDouble(row[3]) / 100);
		pay[2] = row[2].substring(4);
		pay[3] = entry[3];
		// Type "0004" gets a fixed text in place of pay[3].
		pay[4] = "0004".equals(pay[2]) ? "00000000卡密补充" : pay[3];
		page.app.pendingPayParams = pay;
		// An order taken from the journal carries no coupon.
		page.app.pendingHbParams = new String[] {"0000000000", "0"};
	}

	/** A value for a single-quoted JavaScript string: every character but letters, digits and . - _ as \\uXXXX. */
	private static String jsText(String value) {
		StringBuilder sb = new StringBuilder();
		for (char c : String.valueOf(value).toCharArray()) {
			if (Character.isLetterOrDigit(c) || c == '.' || c == '-' || c == '_') {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}
}
