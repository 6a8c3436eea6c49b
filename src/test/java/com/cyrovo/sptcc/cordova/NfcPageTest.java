package com.cyrovo.sptcc.cordova;

import static com.cyrovo.sptcc.cordova.Screens.app;
import static com.cyrovo.sptcc.cordova.Screens.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import com.cyrovo.sptcc.net.MessageClient;
import com.jy.sptcc.nfc.CardIdTransfer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;
import standin.CardHost;

@RunWith(RobolectricTestRunner.class)
public class NfcPageTest {
	private static final String PHONE = "13900000019";
	private static final String CARD = "03228870915";
	private NFCpage page;

	@Before
	public void open() throws Exception {
		Backend.start();
		CardHost.start();
		NFCpage.checkingJnl = false;
		app().putValue("phoneNo", PHONE);
		page = Robolectric.buildActivity(NFCpage.class).setup().get();
	}

	private String link(String command, String expected) throws InterruptedException {
		page.shouldOverrideUrl("sptcc://" + command);
		return waitFor(page.webView, expected);
	}

	/** An order for the card, paid: the card host then holds it in the card's journal. */
	private static String paidOrder() {
		String orderNo = MessageClient.request("tn?cardno=" + CardIdTransfer.OuterIdToInnerId(CARD) + "&amt=50&phone=" + PHONE
				+ "&hbnum=0&hbid=0000000000&hbamt=0").split("&")[2];
		Backend.markPaid(orderNo);
		return orderNo;
	}

	/** Jobs 19 and 21: the card's journal at the card host, and an entry made the pending order of Recharge. */
	@Test
	public void journalQueryThenResumeOrder() throws Exception {
		String orderNo = paidOrder();
		String result = link("cardCheckQuery?" + CARD + "&12.5&jtk", "javascript:checkQueryResult");
		assertTrue(result, result.startsWith("javascript:checkQueryResult(1,[[0,'") && result.contains("','50.0元','"));
		assertTrue(result, result.endsWith("','" + orderNo + "',1]]);"));
		assertEquals(CARD, app().nfcCardNo);
		assertEquals("12.5", app().cardSerial);

		page.shouldOverrideUrl("sptcc://startOnBcRecharge?0");
		assertEquals(Recharge.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		assertEquals(Arrays.asList("50.0", "0001", orderNo, orderNo), Arrays.asList(app().pendingPayParams).subList(1, 5));
		assertArrayEquals(new String[] {"0000000000", "0"}, app().pendingHbParams);
		String[] first = app().pendingPayParams;
		app().pendingPayParams = null;
		page.shouldOverrideUrl("sptcc://startBcRecharge?0");
		assertEquals(Recharge.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		assertArrayEquals(first, app().pendingPayParams);
	}

	/** Job 19: a phone not signed in is refused by the card host. */
	@Test
	public void journalQueryRefused() throws Exception {
		app().putValue("phoneNo", "0");
		assertEquals("javascript:someError(101);", link("cardCheckQuery?" + CARD + "&12.5&jtk", "javascript:someError"));
	}

	/** A journal entry whose sixth field has not five comma parts is not listed. */
	@Test
	public void entryWithoutFivePartsIsNotListed() throws Exception {
		String[] bad = {"20240101100000", CARD, "00010001", "000000005000", "1", "0000000000x,0,TAC,O1"};
		page.getHandler().sendMessage(page.getHandler().obtainMessage(100, Arrays.asList(new Object[] {bad})));
		assertEquals("javascript:checkQueryResult(0);", waitFor(page.webView, "javascript:checkQueryResult"));
	}

	/** Job 21: the phone's loads of the card, the page's links. */
	@Test
	public void loadLogAndLinks() throws Exception {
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
