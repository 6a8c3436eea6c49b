package com.cyrovo.sptcc.cordova;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.cyrovo.sptcc.constant.TxCode;
import com.cyrovo.sptcc.task.SmsController;
import com.jy.sptcc.nfc.bluebooth.CardPoller;
import com.jy.sptcc.nfc.bluebooth.TransactionCallback;

/**
 * 充值
 */
public class Recharge extends HtmlT1Activity {
	private final String baseUrl = "file:///android_asset/recharge/";
	private final String indexPage = "index.html";
	private final String indexHtPage = "index_ht.html";

	/**
	 * Static and shared with onCreate and onActivityResult. A successful payment reads
	 * payParams[1] to [4] and hbParams[1]; a null hbParams (no coupon picked by useHB) reads as
	 * none.
	 */
	public static String[] payParams;
	public static String[] hbParams;
	
	/**
	 * Static, so all Recharge instances share one poller.
	 */
	private static CardPoller nfcManager = new CardPoller();

	public static String nfcOrderData = null;

	@Override
	public final String getHomeUrl() {
		return baseUrl;
	}

	@Override
	public final boolean shouldOverrideUrl(final String url) {
		Log.v("URL", ":" + url);
		if (url.startsWith("sptcc://")) {
			String arg = url.substring(8);
			if ("reload".equals(arg)) {
				webView.loadUrl(baseUrl + indexPage);
			} else if (arg.startsWith("back")) {
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					Intent in = new Intent();
					setResult(RESULT_OK, in);

					finish();
				}
			} else if (arg.startsWith("close")) {
				Intent in = new Intent();
				setResult(RESULT_OK, in);
				finish();
			} else if (arg.startsWith("alipayCall")) {
				// Keeps the '&'-separated values after '?', e.g. "alipayCall?a&b&c" gives
				// {"a","b","c"}; onActivityResult later reads entries 1 to 4, so a successful
				// payment needs at least five values.
				payParams = arg.split("\\?")[1].split("\\&");

				app.getAlipayService().pay(this, arg);
			} else if (arg.startsWith("UnionPayCall")) {
				payParams = arg.split("\\?")[1].split("\\&");

				app.getUnionPayService().startRecharge(this);
			} else if (arg.startsWith("yunCall")) {
				payParams = arg.split("\\?")[1].split("\\&");
			} else if (arg.startsWith("CardPwPayCall")) {
				payParams = arg.split("\\?")[1].split("\\&");

				app.getCardPwPayService().pay(this, arg);
			} else if (arg.startsWith("nfcOrder")) {
				nfcOrderData = arg.split("\\?")[1];
				app.prepareNfcOrder();
			} else if (arg.startsWith("getSMS")) {
				app.getSmsController().requestSms(arg);
			} else if (arg.startsWith("checkSMS")) {
				String cardType = "1";
				// Card type is "2" when the device has an NFC adapter and "1" otherwise; it is
				// appended to the checkSMS link as one more '&' value.
				if (NfcAdapter.getDefaultAdapter(this) != null) {
					cardType = "2";
				}
				app.getSmsController().startRegister(this, arg + "&" + cardType);
			} else if (arg.startsWith("clearPhone")) {
				SmsController.clearPhoneNo(this);
			}else if(arg.startsWith("startRegister")){
				// Register reads this start page and appends it to its URL as &page=page2.
				app.setStartPage("page2");

				Intent intent = new Intent();
				intent.setClass(this, Register.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} else if (arg.startsWith("HBquery")) {
				app.getHbService().query(this);

			}else if(arg.startsWith("useHB")){
				hbParams = arg.split("\\?")[1].split("\\&");

			}
		} else {
			return true;
		}

		return false;
	}

	@SuppressLint("HandlerLeak")
	private final Handler payHandler = new RechargeResultHandler(this);

	@SuppressLint("HandlerLeak")
	private final Handler smsHandler = new PayResultHandler(this);

	@SuppressLint("HandlerLeak")
	private final Handler nfcHandler = new WalkPosHandler(this);

	@Override
	public final Handler getHandler() {

		return payHandler;
	}

	@Override
	public final Handler getTimerHandler() {

		return smsHandler;
	}

	String cityCode = "00";

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent intent) {
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			// "success", "fail" and "cancel" are matched ignoring case; any other value leaves
			// state and message empty.
			String result = bundle.getString("pay_result");

			String state = "";
			String message = "";

			if (result.equalsIgnoreCase("success")) {
				state = "paySuccess";
				message = "支付成功！";

				// Journals the current time, card number, payParams[2], [1], [4] and [3], the
				// stored phone number (or "0") and the coupon value hbParams[1] (or "0"), before
				// order confirmation starts.
				app.execSql("INSERT INTO tran_jnl " +
						"VALUES (NULL, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
						new Object[] {
								MyApplication.getCurrentTime("yyyyMMddHHmmss"),
								app.nfcCardNo,
								payParams[2],
								payParams[1],
								"0",
								app.preferences.getString("phoneNo", "0"),
								payParams[4],
								TxCode.PAY_OK.code(),
								payParams[3],
								hbParams == null ? "0" : hbParams[1],
								"0",
								app.cardCategory});

				app.getUnionPayService().startOrderConfirm(this);
			} else if (result.equalsIgnoreCase("fail")) {
				state = "payFail";
				message = "支付失败！";
			} else if (result.equalsIgnoreCase("cancel")) {
				state = "payCancel";
				message = "用户取消了支付";
			}

			// A failed payment, for example, loads
			// javascript:unionPaySuccess(['payFail','支付失败！']);
			String function = "javascript:unionPaySuccess([";
			function += "'" + state + "','" + message + "']);";
			webView.loadUrl(function);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Cleared before super.onCreate so an order from an earlier screen cannot start card
		// processing in onNewIntent.
		nfcOrderData = null;
		super.onCreate(savedInstanceState);
		String phoneNo = app.preferences.getString("phoneNo", "0");

		// Pending parameters resume a payment: they move into the static fields and are cleared
		// from app so they are used once, and the page opens at page1 (page1_ plus the card type
		// for non-htk cards).
		if (app.pendingPayParams != null) {
			payParams = app.pendingPayParams;
			app.pendingPayParams = null;
			hbParams = app.pendingHbParams;
			app.pendingHbParams = null;
			if ("htk".equals(app.cardCategory)) {
				webView.loadUrl(baseUrl + indexHtPage + "?page=page1&phoneNo=" + phoneNo);
			} else {
				webView.loadUrl(baseUrl + indexPage + "?page=page1_" + app.nfcCardType + "&phoneNo=" + phoneNo);
			}
		} else {
			String url = baseUrl;

			if ("htk".equals(app.cardCategory)) {
				url += "index_ht.html";
			} else {
				url += "index.html";
			}

			// Otherwise the page gets the card's number, balance, city code and type and the phone
			// number as query values.
			url += "?nfcCardno=" + app.nfcCardNo + "&nfcBalance=" + app.nfcBalance + "&phoneNo=" + phoneNo +
					"&nfcCityCode=" + app.nfcCityCode + "&nfcCardtype=" + app.nfcCardType;

			webView.loadUrl(url);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);

		if (nfcOrderData != null) {
			//NFC充值处理
			if ("htk".equals(app.cardCategory)) {
				webView.loadUrl("javascript:showToast('正在处理,请不要把卡移开...',true);");
				app.getNfcService().processHtkCard(this);
			} else {
				webView.loadUrl("javascript:showToast('正在处理,请不要把卡移开...',true);");
				app.getNfcService().processCard(this);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		nfcManager.stop();
	}

	@Override
	protected void onResume() {
		super.onResume();

		nfcManager.start(payHandler);

		String phoneNo = app.preferences.getString("phoneNo", "0");
		// "0" is the default when no phone number is stored, so the page switches to #page3 with
		// its history cleared.
		if ("0".equals(phoneNo)) {
			webView.clearHistory();
			webView.loadUrl("javascript:$.mobile.changePage('#page3',{changeHash:false});");
		}

		// Bluetooth replies go to nfcHandler only while a transaction is in progress and the
		// Bluetooth service exists.
		if (TransactionCallback.transactionProcess != null) {
			if (BTWPSetting.bluetoothService != null) {
				BTWPSetting.bluetoothService.setHandler(nfcHandler);
			}
		}
	}

}
