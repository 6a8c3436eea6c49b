/*
 * Synchronises the local transaction journal for one phone number with the server on a background
 * thread. It counts the local tran_jnl rows tagged jtk and htk and sends both counts to the JNL
 * URL. It then stages the returned rows in tran_jnl_OL and copies those with unseen order numbers
 * into tran_jnl. MyApplication.onJnlSynced is called at the end whether or not the request or the
 * inserts succeeded.
 */
package com.cyrovo.sptcc.cordova;

import android.database.Cursor;
import android.util.Log;

import com.cyrovo.sptcc.constant.MessageType;
import com.cyrovo.sptcc.net.MessageClient;

final class JnlSyncThread extends Thread {
	final MyApplication application;
	private final String phoneNo;

	JnlSyncThread(MyApplication application, String phoneNo) {
		super();
		this.application = application;
		this.phoneNo = phoneNo;
	}

	public final void run() {
		this.application.openDatabase();
		Cursor cursor = this.application.database
				.rawQuery(
						"SELECT count(*) FROM tran_jnl where phoneNo=? and rsvd='jtk'",
						new String[] { this.phoneNo });
		// count(*) yields one row, so the loop keeps that value; the count stays 0 if the cursor
		// is empty.
		int count = 0;
		while (cursor.moveToNext()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		cursor = this.application.database
				.rawQuery(
						"SELECT count(*) FROM tran_jnl where phoneNo=? and rsvd='htk'",
						new String[] { this.phoneNo });
		int htCount = 0;
		while (cursor.moveToNext()) {
			htCount = cursor.getInt(0);
		}
		cursor.close();
		try {
			String msgRequest = MessageType.JNL.getUrl();
			String parameters = "?phoneNo=" + phoneNo + "&count=" + count
					+ "&count_ht=" + htCount;
			String rsp = MessageClient.request(msgRequest + parameters);
			Log.v("UrlEnum.JNL.url", ">>phoneNo=" + phoneNo + "&count=" + count
					+ "&count_ht=" + htCount);
			Log.v("jnl_update", ">>查询结果:" + rsp);
			// Replies of ten characters or fewer are treated as carrying no rows, which leaves
			// both tables untouched.
			if (rsp.length() > 10) {
				this.application.database.execSQL("delete from tran_jnl_OL");
				String[] rows = rsp.split("&");
				Log.v("rows", ">>" + rows.length);
				for (int i = 0; i < rows.length; i++) {
					// Each '&'-separated row needs at least eleven comma-separated fields; the
					// phone number is inserted as the sixth column, between fields 4 and 5.
					String[] elements = rows[i].split(",");
					this.application.database
							.execSQL(
									"INSERT INTO tran_jnl_OL VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
									new Object[] { elements[0], elements[1],
											elements[2], elements[3],
											elements[4], phoneNo, elements[5],
											elements[6], elements[7],
											elements[8], elements[9],
											elements[10] });
				}
				// Rows whose orderNo already exists in tran_jnl are skipped, so running the sync
				// again adds no duplicates.
				this.application
						.database
						.execSQL(
								"insert into tran_jnl(time, cardNo, type, amt, tac, phoneNo, orderNo, txcode, txinfo, hbamt, fapiao, rsvd) select * from tran_jnl_OL where orderNo not in (select orderNo from tran_jnl)");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.application.onJnlSynced();
	}
}
