/*
 * Queries the backend for the stored phone's coupons on a new thread and posts the split rows to
 * the screen's handler as message 500.
 */
package com.cyrovo.sptcc.service;

import java.util.ArrayList;
import java.util.List;

import android.os.Message;

import com.cyrovo.sptcc.constant.MessageType;
import com.cyrovo.sptcc.cordova.HtmlT1Activity;
import com.cyrovo.sptcc.net.MessageClient;

/**
 * The coupon ("HB") query: the stored phone's coupons from the backend, given to the screen's
 * handler as message 500 with a list of 8-field rows (null when the query failed).
 */
public final class HbService {
	public void query(final HtmlT1Activity activity) {
		final String phoneNo = activity.app.preferences.getString("phoneNo", "0");
		new Thread() {
			@Override
			public void run() {
				List<String[]> coupons = null;
				try {
					String reply = MessageClient.request(MessageType.HB.getUrl() + "?phone=" + phoneNo);
					// The list is made before the split. A null reply from a non-200 status
					// therefore yields an empty list, while a failed connection leaves the list
					// null.
					coupons = new ArrayList<String[]>();
					for (String row : reply.split("&")) {
						if (row.length() > 0) {
							// Limit -1 keeps empty trailing fields, so every row keeps its full
							// width.
							coupons.add(row.split(",", -1));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message msg = activity.getHandler().obtainMessage(500, coupons);
				activity.getHandler().sendMessage(msg);
			}
		}.start();
	}
}
