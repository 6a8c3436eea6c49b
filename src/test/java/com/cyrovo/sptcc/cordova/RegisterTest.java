package com.cyrovo.sptcc.cordova;

import static com.cyrovo.sptcc.cordova.Screens.app;
import static com.cyrovo.sptcc.cordova.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.nfc.NfcAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNfcAdapter;

import standin.Backend;
import standin.CardHost;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
	/**
	 * Phone number used for the SMS code, registration, load rows and coupon; phoneLoadLog filters
	 * on it, so a row carrying another number is left out.
	 */
	private static final String PHONE = "13900000030";
	private ActivityController<Register> controller;
	private Register register;

	@Before
	public void open() throws Exception {
		Backend.start();
		CardHost.start();
		// setup() runs the activity through create, start and resume, so its first page load is
		// already queued before a test polls for it.
		controller = Robolectric.buildActivity(Register.class).setup();
		register = controller.get();
	}

	/** Pausing stops the shared Bluetooth card poller, which would otherwise outlive the test. */
	@After
	public void close() {
		controller.pause();
	}

	/**
	 * Returns the first loaded URL that starts with expected, or else whatever was loaded last
	 * once waitFor's 10 s run out, so a wrong reply fails the assertEquals instead of hanging the
	 * test.
	 */
	private String link(String command, String expected) throws InterruptedException {
		register.shouldOverrideUrl("sptcc://" + command);
		return waitFor(register.webView, expected);
	}

	/** A wrong SMS code, sign-in by SMS, registration, then the user's details from the card host (2323). */
	@Test
	public void signInRegisterAndUserInfo() throws Exception {
		// The page opens with phoneNo=0, the same default that logout writes back at the end of
		// this test.
		assertEquals("file:///android_asset/register/index.html?phoneNo=0", waitFor(register.webView, "file:"));
		register.shouldOverrideUrl("sptcc://getSMS?" + PHONE);
		// Polls up to 100 times at 50 ms, about 5 s, for the backend to record the code; if none
		// arrives, code stays null and the next checks fail.
		for (int i = 0; i < 100 && Backend.smsCode(PHONE) == null; i++) {
			Thread.sleep(50);
		}
		String code = Backend.smsCode(PHONE);
		// After this step the last loaded URL already starts with javascript:checkPhoneNo, so the
		// next calls wait on longer prefixes; with this short one they would return this stale
		// error reply at once.
		assertEquals("javascript:checkPhoneNo('验证码错误');", link("checkSMS?1&" + PHONE + "&x&2", "javascript:checkPhoneNo"));
		assertEquals("javascript:checkPhoneNo('success1');", link("checkSMS?1&" + PHONE + "&" + code + "&2", "javascript:checkPhoneNo('success1"));
		// A successful mode-1 check stores the phone number in the preferences.
		assertEquals(PHONE, app().preferences.getString("phoneNo", "0"));
		// Mode 2 registers the phone: each field after the code carries a leading underscore and
		// is URL-encoded (%E5%BC%A0%E4%B8%89, %20, %40), and userinfo later returns the fields
		// decoded and in another order.
		assertEquals("javascript:checkPhoneNo('success2');", link("checkSMS?2&" + PHONE + "&" + code
				+ "&_U01&_%E5%BC%A0%E4%B8%89&_1&_310101&_Road%201&_a%40b.cn&_200000", "javascript:checkPhoneNo('success2"));
		assertEquals("javascript:userinfo(['U01','1','310101','a\\u0040b.cn','Road 1','200000','张三']);",
				link("userinfo", "javascript:userinfo"));
		register.shouldOverrideUrl("sptcc://logout");
		assertEquals("0", app().preferences.getString("phoneNo", "0"));
		assertTrue(register.isFinishing());
	}

	/** The phone's loads grouped by card, then one card's rows. */
	@Test
	public void phoneAndCardLoadLogs() throws Exception {
		// Twelve values after a NULL first column; the third row has another card and phone, so it
		// must not appear in either reply below.
		String insert = "INSERT INTO tran_jnl VALUES (NULL, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		app().execSql(insert, new Object[] {"20240101100000", "03228870915", "0002", "50", "0", PHONE, "O1", "01", "T1", "0", "0", "jtk"});
		app().execSql(insert, new Object[] {"20240102100000", "03228870915", "0002", "20", "AB12", PHONE, "O2", "02", "T2", "0", "0", "jtk"});
		app().execSql(insert, new Object[] {"20240103100000", "03228870916", "0002", "30", "0", "13900000031", "O3", "01", "T3", "0", "0", "jtk"});
		// Only PHONE's rows count: the 50 and 20 of its two rows on card 03228870915 add up to 70.
		assertEquals("javascript:phoneLoadLog([['03228870915',70,1]]);", link("phoneLoadLog?" + PHONE, "javascript:phoneLoadLog"));
		// The card's rows come back newest first by their first column (20240102 before 20240101),
		// without the twelfth value.
		assertEquals("javascript:cardLoadLog([['20240102100000','03228870915','0002','20','AB12','" + PHONE
				+ "','O2','02','T2','0','0'],['20240101100000','03228870915','0002','50','0','" + PHONE + "','O1','01','T1','0','0']]);",
				link("cardLoadLog?03228870915", "javascript:cardLoadLog"));
	}

	/** Coupons, and the page's reload and back. */
	@Test
	public void couponsReloadBack() throws Exception {
		// HBquery takes the phone number from the stored phoneNo value, so it is put before the
		// query.
		app().putValue("phoneNo", PHONE);
		// Trace: the amount 1250 comes back as 12, and the date 20301231 comes back as 2030-12-31
		// in the hbQuery row.
		Backend.addCoupon(PHONE, "0000000032", "1250", "HB", "20301231");
		assertEquals("javascript:hbQuery([['0000000032','12','HB','01','HB','00','2030-12-31','HB']]);", link("HBquery", "javascript:hbQuery"));
		// reload loads the page without the phoneNo query that the first load carried.
		assertEquals("file:///android_asset/register/index.html", link("reload", "file:"));
		register.shouldOverrideUrl("sptcc://back");
		assertTrue(register.isFinishing());
	}

	/** A card tapped while Register is open goes on to NFCpage. */
	@Test
	public void tagGoesOnToNfcPage() throws Exception {
		// Robolectric's mock tag in a tech-discovered intent, handed to onNewIntent as the NFC
		// dispatch would hand it over.
		Intent tag = new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, ShadowNfcAdapter.createMockTag());
		register.onNewIntent(tag);
		assertEquals("javascript:window.location.href = 'sptcc://back';", shadowOf(register.webView).getLastLoadedUrl());
		assertEquals(NFCpage.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
	}
}
