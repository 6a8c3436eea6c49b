package com.cyrovo.sptcc.cordova;

import static com.cyrovo.sptcc.cordova.Screens.app;
import static com.cyrovo.sptcc.cordova.Screens.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;

import com.cyrovo.sptcc.net.MessageClient;
import com.jy.sptcc.nfc.CardIdTransfer;
import com.jy.sptcc.nfc.CardShadow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.Backend;
import standin.CardHost;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CardShadow.class)
public class NfcPageTest {
	private static final String PHONE = "13900000019";
	/** The card CardShadow plays. */
	private static final String CARD = "54523010000";
	private NFCpage page;

	@Before
	public void open() throws Exception {
		Backend.start();
		CardHost.start();
		// checkingJnl is static, so each test sets it false before the page is built rather than
		// inherit another test's value.
		NFCpage.checkingJnl = false;
		shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		app().putValue("phoneNo", PHONE);
		page = Robolectric.buildActivity(NFCpage.class).setup().get();
	}

	private String link(String command, String expected) throws InterruptedException {
		page.shouldOverrideUrl("sptcc://" + command);
		return waitFor(page.webView, expected);
	}

	/** An order for the card, paid: the card host then holds it in the card's journal. */
	private static String paidOrder() {
		// The request carries the card number passed through CardIdTransfer.OuterIdToInnerId,
		// amount 50 and no coupon (hbnum 0, hbamt 0). The order number is the third &-separated
		// field of the reply.
		String orderNo = MessageClient.request("tn?cardno=" + CardIdTransfer.OuterIdToInnerId(CARD) + "&amt=50&phone=" + PHONE
				+ "&hbnum=0&hbid=0000000000&hbamt=0").split("&")[2];
		Backend.markPaid(orderNo);
		return orderNo;
	}

	/**
	 * A tapped jtk card is shown with its log (NFCpage takes tags in the foreground,
	 * and is the screen a tag opens); in htk mode the read goes to CardTransaction2, which ends it with its own code
	 * (1000 for this card), so no page is shown.
	 */
	@Test
	public void tapReadsCard() throws Exception {
		assertEquals(page, shadowOf(NfcAdapter.getDefaultAdapter(page)).getEnabledActivity());
		assertEquals(NFCpage.class.getName(), app().getPackageManager()
				.resolveActivity(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED), 0).activityInfo.name);
		CardShadow.jtkCard();
		page.onNewIntent(CardShadow.tagIntent());
		String shown = "file:///android_asset/nfcpage/index.html?type=loading&msg=nfc&nfc=" + CardShadow.JTK_INFO;
		assertEquals(shown, shadowOf(page.webView).getLastLoadedUrl());
		assertEquals(Arrays.asList(CARD, "10.00", "10.00", "2000", "jtk"),
				Arrays.asList(app().nfcCardNo, app().cardSerial, app().nfcBalance, app().nfcCityCode, app().nfcCardType));
		assertEquals("javascript:loadNfcLog(\"" + CardShadow.JTK_LOG_ROW.repeat(10) + "\");", link("nfcLog", "javascript:loadNfcLog"));
		app().cardCategory = "htk";
		page.onNewIntent(CardShadow.tagIntent());
		// The last loaded URL is still the log from before the htk tap, and the card type is still
		// jtk, so that tap loaded no page and left MyApplication's type unchanged.
		assertEquals("javascript:loadNfcLog(\"" + CardShadow.JTK_LOG_ROW.repeat(10) + "\");", shadowOf(page.webView).getLastLoadedUrl());
		assertEquals("jtk", app().nfcCardType);
	}

	/** Opened for the WalkPos terminal, the page waits while the driver reads the card. */
	@Test
	public void walkPosRead() throws Exception {
		Robolectric.buildActivity(Sptcc.class).setup();
		NFCpage walkPos = Robolectric.buildActivity(NFCpage.class, new Intent().putExtra("WalkPos", true)).create().get();
		assertEquals("file:///android_asset/nfcpage/index.html?msg=nfc&type=loading", shadowOf(walkPos.webView).getLastLoadedUrl());
	}

	/**
	 * checkJnl shows the entry's card, and a tap checks it on the card, which CardTransaction2
	 * ends (this card refuses the select: 2000) leaving the row; the reader's answer 9000 with state 02
	 * (loaded) reaches the page and tran_jnl.
	 */
	@Test
	public void checkJnlThenTap() throws Exception {
		String orderNo = paidOrder();
		link("cardCheckQuery?" + CARD + "&10.00&jtk", "javascript:checkQueryResult");
		// The order gets a row in state 01; the tap must leave it alone, and the 9000 answer below
		// must change it to 02.
		app().execSql("INSERT INTO tran_jnl (orderNo, txcode) VALUES (?, '01')", new Object[] {orderNo});
		assertEquals("javascript:$('#layer1').text('" + CARD + "');$('#layer1').show();", link("checkJnl?0", "javascript:$"));
		CardShadow.jtkCard();
		page.onNewIntent(CardShadow.tagIntent());
		assertEquals("javascript:showToast('正在处理,请不要把卡移开...',true);$('#layer1').hide();", shadowOf(page.webView).getLastLoadedUrl());
		Thread.sleep(500);
		assertEquals(1, Screens.rows("orderNo=? AND txcode='01'", orderNo));
		// Message 9000 carries the reader's answer, status 9000 and state 02. The page answers
		// checkJnlResult(0, ...) with the success text and moves the row from 01 to 02.
		page.getTimerHandler().sendMessage(page.getTimerHandler().obtainMessage(9000, new String[] {"9000", "02"}));
		assertEquals("javascript:checkJnlResult(0,'充值成功');", waitFor(page.webView, "javascript:checkJnlResult"));
		assertEquals(1, Screens.rows("orderNo=? AND txcode='02'", orderNo));
	}

	/** checkJnl, then a tap with a card the check can't read (no IsoDep): the entry's state is unknown. */
	@Test
	public void checkJnlThenUnreadableCard() throws Exception {
		paidOrder();
		link("cardCheckQuery?" + CARD + "&10.00&jtk", "javascript:checkQueryResult");
		link("checkJnl?0", "javascript:$");
		// A mock tag with a single technology and no IsoDep; the check then answers
		// checkJnlResult(0) with no text.
		Tag nfcA = Tag.createMockTag(new byte[] {1, 2, 3, 4}, new int[] {1}, new Bundle[] {new Bundle()}, 0);
		page.onNewIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, nfcA));
		assertEquals("javascript:checkJnlResult(0);", waitFor(page.webView, "javascript:checkJnlResult"));
	}

	/** The card's journal at the card host, and an entry made the pending order of Recharge. */
	@Test
	public void journalQueryThenResumeOrder() throws Exception {
		String orderNo = paidOrder();
		String result = link("cardCheckQuery?" + CARD + "&12.5&jtk", "javascript:checkQueryResult");
		// The leading 1 marks a non-empty list. Its one entry starts with index 0, shows the
		// order's 50 as 50.0元, and ends with the order number and 1.
		assertTrue(result, result.startsWith("javascript:checkQueryResult(1,[[0,'") && result.contains("','50.0元','"));
		assertTrue(result, result.endsWith("','" + orderNo + "',1]]);"));
		assertEquals(CARD, app().nfcCardNo);
		assertEquals("12.5", app().cardSerial);

		page.shouldOverrideUrl("sptcc://startOnBcRecharge?0");
		assertEquals(Recharge.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		// Indexes 1 to 4 hold the amount, the type and the order number twice; index 0 is not
		// checked here.
		assertEquals(Arrays.asList("50.0", "0001", orderNo, orderNo), Arrays.asList(app().pendingPayParams).subList(1, 5));
		// The coupon pair matches the hbid and hbamt sent with the order in paidOrder.
		assertArrayEquals(new String[] {"0000000000", "0"}, app().pendingHbParams);
		String[] first = app().pendingPayParams;
		// Clearing the first result shows that startBcRecharge?0 builds the same parameters itself
		// rather than reusing the earlier array.
		app().pendingPayParams = null;
		page.shouldOverrideUrl("sptcc://startBcRecharge?0");
		assertEquals(Recharge.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		assertArrayEquals(first, app().pendingPayParams);
	}

	/** A phone not signed in is refused by the card host. */
	@Test
	public void journalQueryRefused() throws Exception {
		// "0" is the value logout stores, so the phone counts as not signed in, and the card host
		// answers error 101.
		app().putValue("phoneNo", "0");
		assertEquals("javascript:someError(101);", link("cardCheckQuery?" + CARD + "&12.5&jtk", "javascript:someError"));
	}

	/** A journal entry whose sixth field has not five comma parts is not listed. */
	@Test
	public void entryWithoutFivePartsIsNotListed() throws Exception {
		// The sixth field splits on commas into four parts, one short of the five a listed entry
		// needs.
		String[] bad = {"20240101100000", CARD, "00010001", "000000005000", "1", "0000000000x,0,TAC,O1"};
		// Message 100 hands the handler a list of rows, each a string array, without going through
		// the card host.
		page.getHandler().sendMessage(page.getHandler().obtainMessage(100, Arrays.asList(new Object[] {bad})));
		assertEquals("javascript:checkQueryResult(0);", waitFor(page.webView, "javascript:checkQueryResult"));
	}

	/** The phone's loads of the card, the page's links. */
	@Test
	public void loadLogAndLinks() throws Exception {
		// One tran_jnl row for CARD and PHONE with order O1 of 50. loadLog lists it as its time,
		// amount, order number, and the success text that state 02 gets.
		app().execSql("INSERT INTO tran_jnl VALUES (NULL, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				new Object[] {"20240101100000", CARD, "0002", "50", "0", PHONE, "O1", "02", "T1", "0", "0", "jtk"});
		assertEquals("javascript:loadLogResult([['20240101100000','50','O1','充值成功']]);", link("loadLog?" + CARD, "javascript:loadLogResult"));
		NFCpage.nfcLogText = "log";
		assertEquals("javascript:loadNfcLog(\"log\");", link("nfcLog", "javascript:loadNfcLog"));
		assertEquals("javascript:changepage('#page3');", link("bcCheckQuery?" + CARD + "&12.5&jtk", "javascript:changepage"));
		assertEquals("file:///android_asset/nfcpage/index.html", link("reload", "file:"));
		page.shouldOverrideUrl("sptcc://startRecharge");
		assertEquals(Recharge.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		page.shouldOverrideUrl("sptcc://close");
		assertTrue(page.isFinishing());
	}
}
