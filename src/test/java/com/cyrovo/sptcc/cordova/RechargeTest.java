package com.cyrovo.sptcc.cordova;

import static com.cyrovo.sptcc.cordova.Screens.app;
import static com.cyrovo.sptcc.cordova.Screens.rows;
import static com.cyrovo.sptcc.cordova.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.jy.sptcc.nfc.CardShadow;
import com.jy.sptcc.nfc.bluebooth.CardPoller;
import com.unionpay.uppay.PayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import standin.Backend;
import standin.CardHost;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CardShadow.class)
public class RechargeTest {
	private static final String PHONE = "13900000022";
	/** The card CardShadow plays. */
	private static final String CARD = "54523010000";
	private ActivityController<Recharge> controller;
	private Recharge recharge;

	@Before
	public void open() throws Exception {
		Backend.start();
		CardHost.start();
		Recharge.payParams = null;
		Recharge.hbParams = null;
		app().putValue("phoneNo", PHONE);
		app().nfcCardNo = CARD;
		app().nfcCardType = "jtk";
		controller = Robolectric.buildActivity(Recharge.class).setup();
		recharge = controller.get();
	}

	/** Pausing stops the shared Bluetooth card poller, which would otherwise outlive the test. */
	@After
	public void close() {
		controller.pause();
	}

	private String link(String command, String expected) throws InterruptedException {
		recharge.shouldOverrideUrl("sptcc://" + command);
		return waitFor(recharge.webView, expected);
	}

	/** UnionPay: the order (TN), the pay screen, and its answer back to Recharge; coupon: the page's useHB first. */
	private String unionPay(boolean coupon, boolean paid) throws Exception {
		if (coupon) {
			recharge.shouldOverrideUrl("sptcc://useHB?0000000000&0");
		}
		// The arguments are the card, amount 50, type 0002 and two zeros. The order comes back
		// from another thread, so the loop waits up to 10 s for the pay screen's start-for-result.
		recharge.shouldOverrideUrl("sptcc://UnionPayCall?" + CARD + "&50&0002&0&0");
		ShadowActivity shadow = shadowOf(recharge);
		for (int i = 0; i < 200 && shadow.peekNextStartedActivityForResult() == null; i++) {
			Thread.sleep(50);
			shadowOf(android.os.Looper.getMainLooper()).idle();
		}
		ShadowActivity.IntentForResult pay = shadow.getNextStartedActivityForResult();
		assertEquals(PayActivity.class.getName(), pay.intent.getComponent().getClassName());
		if (paid) {
			// answerPaid must be set before the pay screen is built, because its result is read
			// right after setup. payParams[4] holds the order number.
			PayActivity.answerPaid(true);
			Backend.markPaid(Recharge.payParams[4]);
		}
		Activity payScreen = Robolectric.buildActivity(PayActivity.class, pay.intent).setup().get();
		// receiveResult hands the pay screen's result code and intent to Recharge as the answer to
		// its start-for-result.
		shadow.receiveResult(pay.intent, shadowOf(payScreen).getResultCode(), shadowOf(payScreen).getResultIntent());
		return Recharge.payParams[4];
	}

	/** Unpaid: the page hears payCancel and no journal row is written. */
	@Test
	public void unionPayUnpaid() throws Exception {
		String orderNo = unionPay(true, false);
		assertEquals("javascript:unionPaySuccess(['payCancel','用户取消了支付']);", shadowOf(recharge.webView).getLastLoadedUrl());
		assertEquals(0, rows("orderNo=?", orderNo));
	}

	/**
	 * Paid: the journal row and the order check (TN_CK). The card tapped for the
	 * order; past its PIN check CardTransaction2's emptied strings end the load (7000), which
	 * loadError reports and which marks the row "write not finished" (05).
	 */
	@Test
	public void unionPayPaidThenLoad() throws Exception {
		String orderNo = unionPay(true, true);
		// The paid order's row is in state 01, with the card and amount 50.
		assertEquals(1, rows("orderNo=? AND txcode='01' AND cardNo=? AND amt='50'", orderNo, CARD));
		assertEquals("javascript:unionPaySuccess(['ConfirmSuccess','订单支付确认成功']);",
				waitFor(recharge.webView, "javascript:unionPaySuccess(['Confirm"));
		recharge.shouldOverrideUrl("sptcc://nfcOrder?" + CARD);
		// script maps each key to the reply the card gives; clearing it first leaves only these
		// five answers.
		CardShadow.script.clear();
		CardShadow.script.put("00A4", "9000");
		CardShadow.script.put("805C", "000003E89000");
		CardShadow.script.put("00B095", CardShadow.FILE_0015);
		CardShadow.script.put("0020", "9000");
		CardShadow.script.put("0084", "123456789000");
		recharge.onNewIntent(CardShadow.tagIntent());
		assertEquals("javascript:loadError(['7000','未知错误']);", waitFor(recharge.webView, "javascript:loadError"));
		// The failed load moves the order's row from 01 to 05.
		assertEquals(1, rows("orderNo=? AND txcode='05'", orderNo));
	}

	/**
	 * With no coupon picked (no useHB): the order and its journal row; the backend confirms
	 * the payment only after the first order check (TN_CK answers 0000), so a later check does.
	 */
	@Test
	public void unionPayNoCouponConfirmedLater() throws Exception {
		// The pay screen answers paid, but with paid false the helper does not mark the order paid
		// at the backend yet.
		PayActivity.answerPaid(true);
		String orderNo = unionPay(false, false);
		assertEquals(1, rows("orderNo=? AND txcode='01' AND hbamt='0'", orderNo));
		// The pause lets the first order check find the order unpaid before markPaid; a later
		// check then confirms it.
		Thread.sleep(1000);
		Backend.markPaid(orderNo);
		assertEquals("javascript:unionPaySuccess(['ConfirmSuccess','订单支付确认成功']);",
				waitFor(recharge.webView, "javascript:unionPaySuccess(['Confirm"));
	}

	/** The card's answer to the load (9000) of a card-password order with no coupon picked: the row and loadSuccess. */
	@Test
	public void cardPasswordLoadWithoutCoupon() throws Exception {
		// payParams is set by hand: card, amount 30, type 0004, then T25 and the order number O25.
		// hbParams stays null from setup, and the row records that as hbamt 0.
		Recharge.payParams = new String[] {CARD, "30", "0004", "T25", "O25"};
		// Message 9000 carries the card's answer to the load; its third field, the card number,
		// opens the loadSuccess arguments.
		recharge.getTimerHandler().sendMessage(recharge.getTimerHandler().obtainMessage(9000,
				new String[] {"9000", "交易成功-充值成功", CARD, "10.00", "40.00", "0A0B0C0D"}));
		assertTrue(waitFor(recharge.webView, "javascript:loadSuccess").startsWith("javascript:loadSuccess(['" + CARD + "'"));
		assertEquals(1, rows("orderNo='O25' AND type='0004' AND txcode='02' AND hbamt='0'"));
	}

	/**
	 * During an order, a card on the Bluetooth reader (message 0; no reader connected here)
	 * and a card on the WalkPos terminal (message 60; the terminal stand-in has none) are loaded
	 * through those transports, which report the card missing at its first select (2000).
	 */
	@Test
	public void readerAndWalkPosLoads() throws Exception {
		Robolectric.buildActivity(Sptcc.class).setup();
		ActivityController<Recharge> second = Robolectric.buildActivity(Recharge.class).setup();
		Recharge.payParams = new String[] {CARD, "50", "0002", "T1", "O26"};
		Recharge.hbParams = new String[] {"0000000000", "0"};
		second.get().shouldOverrideUrl("sptcc://nfcOrder?" + CARD);
		// No Bluetooth reader is set, so message 0 fails at the first select with 2000 and an
		// empty text.
		CardPoller.reader = null;
		second.get().getHandler().sendEmptyMessage(0);
		assertEquals("javascript:loadError(['2000','']);", waitFor(second.get().webView, "javascript:loadError"));
		// Loading about:blank replaces the first loadError as the last loaded URL, so the wait
		// below cannot be met by it.
		second.get().webView.loadUrl("about:blank");
		java.util.HashMap<String, String> card = new java.util.HashMap<String, String>();
		card.put("UUID", "01020304");
		// The WalkPos card-check callback, given only a UUID, starts the second load, which fails
		// the same way.
		BTWPSetting.bluetoothService.onCheckCardCompleted(0, 0, "", "", card);
		assertEquals("javascript:loadError(['2000','']);", waitFor(second.get().webView, "javascript:loadError"));
		assertEquals(null, app().posType);
		second.pause();
	}

	/** Alipay answers unpaid, and paid once the test says so. */
	@Test
	public void alipay() throws Exception {
		recharge.shouldOverrideUrl("sptcc://useHB?0000000000&0");
		// With the coupon set, the first call answers 6001 unpaid.
		assertEquals("javascript:alipaySuccess(['6001','unpaid']);", link("alipayCall?" + CARD + "&50&0001&0&0", "javascript:alipaySuccess"));
		com.alipay.a.b.answerPaid(true);
		// After answerPaid(true), the same call answers 9000 followed by the order's out_trade_no
		// data.
		assertTrue(link("alipayCall?" + CARD + "&50&0001&0&0", "javascript:alipaySuccess(['9").startsWith("javascript:alipaySuccess(['9000','out_trade_no"));
	}

	/** A card password the backend issued pays its amount; an unknown one is refused. */
	@Test
	public void cardPasswordPay() throws Exception {
		Backend.addCardPassword("778899", "30");
		assertEquals("javascript:cardPwPaySuccess(['ConfirmSuccess','卡密支付',30]);",
				link("CardPwPayCall?" + CARD + "&0&0004&0&0&778899", "javascript:cardPwPaySuccess"));
		assertEquals("30", Recharge.payParams[1]);
		// The same password used a second time is refused with reason 01.
		assertEquals("javascript:cardPwPaySuccess(['payError','无效卡密:01']);",
				link("CardPwPayCall?" + CARD + "&0&0004&0&0&778899", "javascript:cardPwPaySuccess(['payError"));
	}

	/** SMS sign-in, clearing the phone (page3 on return), and the registration start. */
	@Test
	public void smsClearPhoneAndRegister() throws Exception {
		app().putValue("phoneNo", "0");
		recharge.shouldOverrideUrl("sptcc://getSMS?" + PHONE);
		for (int i = 0; i < 100 && Backend.smsCode(PHONE) == null; i++) {
			Thread.sleep(50);
		}
		// checkSMS takes a leading 1, the phone, and the code read back from Backend.
		assertEquals("javascript:checkPhoneNo('success1');", link("checkSMS?1&" + PHONE + "&" + Backend.smsCode(PHONE), "javascript:checkPhoneNo"));
		assertEquals(PHONE, app().preferences.getString("phoneNo", "0"));
		recharge.shouldOverrideUrl("sptcc://clearPhone");
		assertEquals("0", app().preferences.getString("phoneNo", "0"));
		recharge.shouldOverrideUrl("sptcc://startRegister");
		assertEquals(Register.class.getName(), shadowOf(recharge).getNextStartedActivity().getComponent().getClassName());
		assertEquals("page2", app().getStartPage());
		ActivityController<Recharge> second = Robolectric.buildActivity(Recharge.class).setup();
		assertEquals("javascript:$.mobile.changePage('#page3',{changeHash:false});", shadowOf(second.get().webView).getLastLoadedUrl());
	}

	/** The phone's coupons, the usable one apart; useHB picks one for the order. */
	@Test
	public void couponsAndUse() throws Exception {
		Backend.addCoupon(PHONE, "0000000028", "500", "HB", "20301231");
		// The list appears twice, all coupons and then the usable one. The backend's 500 shows as
		// 5, and its end day is rewritten with dashes.
		assertEquals("javascript:hbQuery([['0000000028','5','HB','01','HB','00','2030-12-31','HB']],['0000000028','5','HB','01','HB','00','2030-12-31','HB']);",
				link("HBquery", "javascript:hbQuery"));
		recharge.shouldOverrideUrl("sptcc://useHB?0000000028&5");
		assertEquals("0000000028", Recharge.hbParams[0]);
	}

	/** Opened with the card read, and with a pending order from NFCpage. */
	@Test
	public void opensWithCardOrPendingOrder() throws Exception {
		app().nfcBalance = "12.5";
		app().nfcCityCode = "2000";
		// The screen is only created. Its start URL carries the read card's number, balance, city
		// code and type, plus the phone.
		Recharge withCard = Robolectric.buildActivity(Recharge.class).create().get();
		assertEquals("file:///android_asset/recharge/index.html?nfcCardno=" + CARD + "&nfcBalance=12.5&phoneNo=" + PHONE
				+ "&nfcCityCode=2000&nfcCardtype=jtk", shadowOf(withCard.webView).getLastLoadedUrl());
		app().pendingPayParams = new String[] {CARD, "50.0", "0002", "T1", "O1"};
		app().pendingHbParams = new String[] {"0000000000", "0"};
		// With a pending order the start page is page1_jtk. The order moves into payParams, and
		// the pending slot is cleared.
		Recharge pending = Robolectric.buildActivity(Recharge.class).create().get();
		assertEquals("file:///android_asset/recharge/index.html?page=page1_jtk&phoneNo=" + PHONE, shadowOf(pending.webView).getLastLoadedUrl());
		assertEquals("O1", Recharge.payParams[4]);
		assertEquals(null, app().pendingPayParams);
	}
}
