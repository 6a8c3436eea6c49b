package com.cyrovo.sptcc.cordova;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.cyrovo.sptcc.constant.TxCode;
import com.cyrovo.sptcc.net.MessageClient;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class JnlSyncThreadTest {
	/** A phone number becoming known copies its paid orders from the backend into tran_jnl. */
	@Test
	public void phoneNumberSyncsServerJournal() throws Exception {
		Backend.start();
		String orderNo = MessageClient.request("tn?cardno=12345678&amt=5000&phone=13900000001&hbnum=0&hbid=0&hbamt=0").split("&")[2];
		Backend.markPaid(orderNo);
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		app.preferences.edit().putString("phoneNo", "13900000001").commit();
		String row = "";
		for (int i = 0; i < 100 && "".equals(row); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			app.openDatabase();
			Cursor cursor = app.database.rawQuery("SELECT cardNo, amt, phoneNo, txcode FROM tran_jnl WHERE orderNo=?", new String[] { orderNo });
			row = cursor.moveToNext() ? cursor.getString(0) + "," + cursor.getString(1) + "," + cursor.getString(2) + "," + cursor.getString(3) : "";
			cursor.close();
		}
		assertEquals("12345678,5000,13900000001," + TxCode.PAY_OK.code(), row);
	}
}
