/*
 * Reads every tran_jnl row of one phone, newest first, and folds them into one entry per card
 * number in a LinkedHashMap. Because of that, cards come out in the order of their newest load.
 */
package com.cyrovo.sptcc.service;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import android.database.Cursor;

import com.cyrovo.sptcc.constant.TxCode;
import com.cyrovo.sptcc.cordova.HtmlT1Activity;

/**
 * The phone's loads from the journal (tran_jnl), grouped by card.
 */
public final class LoadLogService {
	/**
	 * For the phone of a phoneLoadLog?phone link: one Object[] per card, {card number, total amount,
	 * 1 when a load of it is paid and not yet on the card (else 0), its rows}, each row the 11
	 * journal fields time, cardNo, type, amt, tac, phoneNo, orderNo, txcode, txinfo, hbamt, fapiao.
	 */
	public static List getPhoneLoadLogs(HtmlT1Activity activity, String link) {
		String phoneNo = link.split("\\?")[1].split("&")[0];
		Map<String, Object[]> cards = new LinkedHashMap<String, Object[]>();
		activity.app.openDatabase();
		Cursor c = activity.app.database.rawQuery("SELECT time, cardNo, type, amt, tac, phoneNo, orderNo, txcode, txinfo, hbamt, fapiao"
				+ " FROM tran_jnl WHERE phoneNo=? ORDER BY time DESC", new String[] {phoneNo});
		try {
			while (c.moveToNext()) {
				String[] row = new String[11];
				for (int i = 0; i < row.length; i++) {
					row[i] = c.getString(i);
				}
				Object[] card = cards.get(row[1]);
				if (card == null) {
					card = new Object[] {row[1], 0, 0, new ArrayList<String[]>()};
					cards.put(row[1], card);
				}
				// Amounts are rounded one by one before adding: "10.4" and "20.6" give 10 + 21 =
				// 31.
				card[1] = (Integer) card[1] + (int) Math.round(Double.parseDouble(row[3]));
				// A single PAY_OK or LOAD_MAC row marks the whole card, and the flag never goes
				// back to 0.
				if (TxCode.PAY_OK.code().equals(row[7]) || TxCode.LOAD_MAC.code().equals(row[7])) {
					card[2] = 1;
				}
				((List<String[]>) card[3]).add(row);
			}
		} finally {
			c.close();
		}
		// A new list of the map's values, in insertion order.
		return new ArrayList<Object[]>(cards.values());
	}
}
