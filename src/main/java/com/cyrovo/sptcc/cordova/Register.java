package com.cyrovo.sptcc.cordova;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import com.cyrovo.sptcc.service.LoadLogService;
import com.cyrovo.sptcc.task.SmsController;
import com.jy.sptcc.nfc.bluebooth.CardPoller;

public class Register extends HtmlT1Activity {
	private static CardPoller nfcManager = new CardPoller();
	
	private final String baseUrl = "file:///android_asset/register/";
	private final String indexPage = "index.html";
	private final String indexHtPage = "index_ht.html";

	/**
	 * Each entry is an Object[] of {number String, Integer amount, Integer state, List of String[]
	 * rows}, as the link handlers below read it.
	 */
	public static List phoneLoadLogs = new ArrayList();

	@Override
	public final String getHomeUrl() {
		return baseUrl;
	}

	@Override
	public final boolean shouldOverrideUrl(final String url) {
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
			} else if (arg.startsWith("logout")) {
				// Clears the stored phone number, then closes with RESULT_OK.
				//注销手机号
				SmsController.clearPhoneNo(this);

				Intent in = new Intent();
				setResult(RESULT_OK, in);
				finish();
			} else if (arg.startsWith("getSMS")) {
				app.getSmsController().requestSms(arg);
			} else if (arg.startsWith("checkSMS")) {
				app.getSmsController().startRegister(this, arg);
			} else if (arg.startsWith("userinfo")) {
				app.getSmsController().queryCvm(this);
			} else if (arg.startsWith("phoneLoadLog")) {
				phoneLoadLogs = LoadLogService.getPhoneLoadLogs(this, arg);

				StringBuffer info = new StringBuffer();
				info.append("[");
				// Builds a JavaScript array of arrays, e.g. two logs give
				// [['p1',10,1],['p2',20,0]]; an empty list gives [].
				for (int i = 0; i < phoneLoadLogs.size(); i++) {
					Object[] log = (Object[]) phoneLoadLogs.get(i);
					String phoneIn = (String) log[0];
					Integer money = (Integer) log[1];
					Integer state = (Integer) log[2];
					if (i == 0) {
						info.append("['");
					} else {
						info.append(",['");
					}
					info.append(jsString(phoneIn) + "'," + money + "," + state);
					info.append("]");
				}
				info.append("]");
				System.out.println(info);
				webView.loadUrl("javascript:phoneLoadLog(" + info + ");");
			} else if (arg.startsWith("cardLoadLog")) {
				// The card number is the first '&'-separated value after '?', e.g.
				// "cardLoadLog?123&x" gives "123".
				String cardno = arg.split("\\?")[1].split("\\&")[0];
				StringBuffer info = new StringBuffer();
				info.append("[");
				for (int i = 0; i < phoneLoadLogs.size(); i++) {
					Object[] log = (Object[]) phoneLoadLogs.get(i);
					String logCardNo = (String) log[0];
					Log.v("arg.equals(cardno)", ">>" + cardno + ":" + logCardNo);
					if (cardno.equals(logCardNo)) {
						// Each row must hold at least 11 strings; the rows of every log whose
						// first field equals the card number are written as quoted 11-element
						// arrays.
						List logs = (List) log[3];
						for (int j = 0; j < logs.size(); j++) {
							String[] row = (String[]) logs.get(j);
							if (j == 0) {
								info.append("");
							} else {
								info.append(",");
							}
							info.append("['").append(jsString(row[0]));
							info.append("','").append(jsString(row[1]));
							info.append("','").append(jsString(row[2]));
							info.append("','").append(jsString(row[3]));
							info.append("','").append(jsString(row[4]));
							info.append("','").append(jsString(row[5]));
							info.append("','").append(jsString(row[6]));
							info.append("','").append(jsString(row[7]));
							info.append("','").append(jsString(row[8]));
							info.append("','").append(jsString(row[9]));
							info.append("','").append(jsString(row[10]));
							info.append("']");
						}
					}
				}
				info.append("]");
				System.out.println(info);
				webView.loadUrl("javascript:cardLoadLog(" + info + ");");
			}else if (arg.startsWith("HBquery")) {
				app.getHbService().query(this);

			} 
			return false;
		} else {
			return true;
		}
	}

	private static String jsString(Object value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c < 0x20 || c == '\'' || c == '"' || c == '\\' || c == '<' || c == '>'
					|| c == '%' || c == '\u2028' || c == '\u2029') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	@SuppressLint("HandlerLeak")
	private final Handler userHandler = new RegisterHandler(this);

	@SuppressLint("HandlerLeak")
	private final Handler nfcHandler = new RegisterMessageHandler(this);

	@Override
	public final Handler getHandler() {

		return userHandler;
	}

	@Override
	public final Handler getTimerHandler() {

		return nfcHandler;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Start page set by Recharge's startRegister link; when it is null no page value is added.
		String page = app.getStartPage();
		if ("htk".equals(app.cardCategory)) {
			webView.loadUrl(baseUrl + indexHtPage + "?phoneNo=" + app.preferences.getString("phoneNo", "0") +
					(page == null ? "" : "&page=" + page));
		} else {
			webView.loadUrl(baseUrl + indexPage + "?phoneNo=" + app.preferences.getString("phoneNo", "0") +
					(page == null ? "" : "&page=" + page));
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

		if (getIntent().getParcelableExtra("android.nfc.extra.TAG") != null) {
			try {
				webView.loadUrl("javascript:window.location.href = 'sptcc://back';");

				intent.setClass(this, NFCpage.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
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

		// userHandler receives the poller's reports; the poller is static, shared by all Register
		// instances, and onPause stops it.
		nfcManager.start(userHandler);
	}

}
