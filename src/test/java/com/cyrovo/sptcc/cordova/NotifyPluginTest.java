/*
 * Calls NotifyPlugin.execute directly, as the home page's cordova.exec would, after setting up
 * Sptcc and taking the plugin from the Cordova plugin manager of its web view. Each call gets a
 * Callback that records the PluginResult; actions that answer on another thread are awaited by
 * polling. Side effects are read from Robolectric's shadows: notifications, started activities and
 * services, and dialogs. They are also read from MyApplication's fields and preferences and from
 * the records Backend and CardHost keep.
 */
package com.cyrovo.sptcc.cordova;

import static com.cyrovo.sptcc.cordova.Screens.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.jy.sptcc.nfc.codec.ReportClient;
import com.unionpay.uppay.PayActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.apache.cordova.engine.SystemWebView;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNfcAdapter;

import standin.Backend;
import standin.CardHost;

/** The home page's cordova.exec("NotifyPlugin", action, args) calls. */
@RunWith(RobolectricTestRunner.class)
public class NotifyPluginTest {
	private static final String PHONE = "13900000080";
	private ActivityController<Sptcc> controller;
	private Sptcc sptcc;
	private NotifyPlugin plugin;

	/** The callback a page's cordova.exec gets: records the answer. */
	static final class Callback extends CallbackContext {
		/**
		 * The action's thread writes it and the test thread reads it in await, hence volatile.
		 */
		volatile PluginResult result;

		Callback() {
			// Passes a callback id and a null web view. Results sent through this object stop at
			// the override below, which only records them.
			super("NotifyPlugin0", null);
		}

		@Override
		public void sendPluginResult(PluginResult pluginResult) {
			result = pluginResult;
		}

		/** The answer once given (waiting up to 5 s for the action's thread), or null. */
		PluginResult await() throws InterruptedException {
			// Runs up to 100 rounds of 50 ms, idling the main looper so anything the action posted
			// there runs. An answer already given returns at once.
			for (int i = 0; i < 100 && result == null; i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			return result;
		}
	}

	@Before
	public void launch() throws Exception {
		Backend.start();
		CardHost.start();
		controller = Robolectric.buildActivity(Sptcc.class).setup();
		sptcc = controller.get();
		// The Cordova web view has id 100; its plugin manager hands back the same plugin instance
		// the page would call.
		plugin = (NotifyPlugin) ((SystemWebView) sptcc.findViewById(100)).getCordovaWebView().getPluginManager().getPlugin("NotifyPlugin");
	}

	@After
	public void close() {
		controller.pause();
	}

	private Callback exec(String action, Object... args) throws Exception {
		Callback callback = new Callback();
		// execute must return true for every action except "nothing", the one name the tests use
		// for an unknown action.
		assertEquals(!"nothing".equals(action), plugin.execute(action, new JSONArray(args), callback));
		return callback;
	}

	private static void assertAnswer(PluginResult.Status status, String message, PluginResult result) {
		// getStatus returns an int, so the expected status is compared by its ordinal.
		assertEquals(status.ordinal(), result.getStatus());
		assertEquals(message, result.getStrMessage());
	}

	private Intent started() {
		return shadowOf(sptcc).getNextStartedActivity();
	}

	/** send posts a notification. */
	@Test
	public void sendPostsNotification() throws Exception {
		assertAnswer(PluginResult.Status.OK, "消息已发送", exec("send", "title", "content").result);
		NotificationManager manager = (NotificationManager) sptcc.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is posted with id 1, and its ticker is the content argument.
		assertEquals("content", shadowOf(manager).getNotification(1).tickerText);
	}

	/** other starts MsgService. */
	@Test
	public void otherStartsMsgService() throws Exception {
		assertAnswer(PluginResult.Status.OK, "执行成功", exec("other").result);
		assertEquals(MsgService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
	}

	/** The first call starts the location client; after a fix a later call answers its text. */
	@Test
	public void getLocationStartsThenAnswersFix() throws Exception {
		// The first call gives no answer at all; only after a fix has been delivered does a second
		// call answer OK with the fix's text.
		assertNull(exec("getLocation").result);
		assertTrue(app().locationClient.c());
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(31.23);
		fix.setLongitude(121.47);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		PluginResult result = exec("getLocation").result;
		assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
		assertTrue(result.getStrMessage(), result.getStrMessage().contains("latitude : 31.23"));
		assertTrue(!app().locationClient.c());
	}

	/** With WeChat not installed share answers error; a sent share's 2325 report answers success on "00". */
	@Test
	public void shareWithoutWeChatThenReport() throws Exception {
		assertAnswer(PluginResult.Status.ERROR, "未安装微信", exec("share").result);
		Callback callback = new Callback();
		// The thread answers later, so its callback is awaited. Its report is then the last one
		// CardHost recorded, joined as PHONE,02,1,2 with the "2" argument last.
		new CvmRequestThread(plugin, app().defaultPosId, PHONE, "2", callback).start();
		assertEquals(PluginResult.Status.OK.ordinal(), callback.await().getStatus());
		String[] report = CardHost.reports.get(CardHost.reports.size() - 1);
		assertEquals(PHONE + ",02,1,2", String.join(",", report));
	}

	/** Code request, verification (stores phoneNo), registration. */
	@Test
	public void smsCheckAndRegister() throws Exception {
		exec("getSMS", PHONE);
		// The code is read back from Backend once the request has reached it; the loop waits up to
		// 5 s.
		for (int i = 0; i < 100 && Backend.smsCode(PHONE) == null; i++) {
			Thread.sleep(50);
		}
		String code = Backend.smsCode(PHONE);
		assertNotNull(code);
		// A wrong code still answers OK, with an error text, and stores no phone. The default "0"
		// in the check matches both a missing entry and a stored "0".
		assertAnswer(PluginResult.Status.OK, "验证码错误", exec("checkSMS", PHONE, "x").await());
		assertEquals("0", app().preferences.getString("phoneNo", "0"));
		assertAnswer(PluginResult.Status.OK, "success1", exec("checkSMS", PHONE, code).await());
		assertEquals(PHONE, app().preferences.getString("phoneNo", "0"));
		// register takes the phone, the code and seven form fields; CardHost keeps the name at
		// index 6 of the user's record.
		assertAnswer(PluginResult.Status.OK, "success2",
				exec("register", PHONE, code, "U08", "张三", "1", "310101", "Road 8", "a@b.cn", "200000").await());
		assertEquals("张三", CardHost.users.get(PHONE)[6]);
		// Once the phone is registered, checkSMS with the same code answers registered instead of
		// success1.
		assertAnswer(PluginResult.Status.OK, "registered", exec("checkSMS", PHONE, code).await());
	}

	/** With the backend and the card host unreachable, checkSMS, register and the 2325 report answer error. */
	@Test
	public void failedRequestsAnswerError() throws Exception {
		String backend = HttpMethod.host;
		String cardHost = ReportClient.host;
		// Binding port 0 takes a free loopback port, and closing the socket at the end of the
		// block leaves nothing listening there. Both hosts then point at that address.
		try (java.net.ServerSocket closed = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
			HttpMethod.host = ReportClient.host = "http://127.0.0.1:" + closed.getLocalPort() + "/";
		}
		// The hosts are static fields, so the finally block restores them for later tests even
		// when an assertion fails.
		try {
			assertEquals(PluginResult.Status.ERROR.ordinal(), exec("checkSMS", PHONE, "123456").await().getStatus());
			assertEquals(PluginResult.Status.ERROR.ordinal(),
					exec("register", PHONE, "123456", "U08", "张三", "1", "310101", "Road 8", "a@b.cn", "200000").await().getStatus());
			Callback callback = new Callback();
			new CvmRequestThread(plugin, app().defaultPosId, PHONE, "2", callback).start();
			assertEquals(PluginResult.Status.ERROR.ordinal(), callback.await().getStatus());
		} finally {
			HttpMethod.host = backend;
			ReportClient.host = cardHost;
		}
	}

	/** login answers the stored phone number, logout clears it. */
	@Test
	public void loginAndLogout() throws Exception {
		app().putValue("phoneNo", PHONE);
		assertAnswer(PluginResult.Status.OK, PHONE, exec("login").result);
		assertEquals(PluginResult.Status.OK.ordinal(), exec("logout").result.getStatus());
		// The default "" here differs from "0", so this proves logout writes "0" rather than
		// removing the entry.
		assertEquals("0", app().preferences.getString("phoneNo", ""));
		assertAnswer(PluginResult.Status.OK, "0", exec("login").result);
	}

	/** newPage opens the named screen with its page and card mode; with two arguments the mode is jtk. */
	@Test
	public void newPageOpensScreenWithMode() throws Exception {
		exec("newPage", "Register", "page3", "htk");
		assertEquals(Register.class.getName(), started().getComponent().getClassName());
		assertEquals("page3", app().getStartPage());
		assertEquals("htk", app().cardCategory);
		exec("newPage", "NFCpage", "page1");
		assertEquals(NFCpage.class.getName(), started().getComponent().getClassName());
		assertEquals("jtk", app().cardCategory);
	}

	/** version answers app name, version name and code, phone number and model. */
	@Test
	public void versionAnswersAppAndPhone() throws Exception {
		// The answer is a JSON array carried in the message text; index 3, the phone number, is
		// not checked.
		JSONArray version = new JSONArray(exec("version").result.getStrMessage());
		assertEquals(sptcc.getString(R.string.app_name), version.getString(0));
		assertEquals("1.0", version.getString(1));
		assertEquals("1", version.getString(2));
		assertEquals(android.os.Build.MODEL, version.getString(4));
	}

	/** startRecharge, BtSetting, UseHelp and UseCenter open their screens. */
	@Test
	public void screensOpen() throws Exception {
		exec("startRecharge", "03228870915", "1000");
		assertEquals(Recharge.class.getName(), started().getComponent().getClassName());
		assertEquals("03228870915", app().nfcCardNo);
		assertEquals("1000", app().cardSerial);
		exec("BtSetting");
		assertEquals(BTWPSetting.class.getName(), started().getComponent().getClassName());
		exec("UseHelp");
		assertEquals(Guide.class.getName(), started().getComponent().getClassName());
		exec("UseCenter");
		assertEquals(Register.class.getName(), started().getComponent().getClassName());
	}

	/** NFC off shows the settings dialog; no adapter answers that NFC is not supported. */
	@Test
	public void nfcCheck() throws Exception {
		shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		// With the feature on and NFC off, NfcCheck answers nothing and shows a dialog; its
		// positive button opens the NFC settings.
		assertNull(exec("NfcCheck").result);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("开启NFC功能可给交通卡充值", shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(android.provider.Settings.ACTION_NFC_SETTINGS, started().getAction());
		// Without the hardware it answers OK with a text instead of showing a dialog.
		ShadowNfcAdapter.setNfcHardwareExists(false);
		assertAnswer(PluginResult.Status.OK, "设备不支持NFC", exec("NfcCheck").result);
	}

	/** The tourist-card app not installed: the dialog offers its download. */
	@Test
	public void startLykOffersDownload() throws Exception {
		// checkActivities(true) makes starting an activity that nothing resolves fail. It is
		// turned off again before the click, so the market intent is recorded rather than refused.
		shadowOf(app()).checkActivities(true);
		exec("startLYK");
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请先安装旅游卡APP", shadowOf(dialog).getMessage());
		shadowOf(app()).checkActivities(false);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent download = started();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("market://details?id=com.sctcd.nfc", download.getDataString());
	}

	/** The order (TN) from the backend, then the UnionPay pay screen with its tn. */
	@Test
	public void callUpmpStartsUnionPay() throws Exception {
		exec("callUPMP");
		Intent pay = null;
		// The order is fetched on another thread; the loop waits up to 5 s, idling the main
		// looper, for the pay screen to be started.
		for (int i = 0; i < 100 && pay == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			pay = started();
		}
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		assertTrue(pay.getStringExtra("tn"), pay.getStringExtra("tn").matches("\\d{21}"));
	}

	/** An unknown action answers error. */
	@Test
	public void unknownActionAnswersError() throws Exception {
		// execute returns false here, which exec checks, and it still answers with an error text.
		assertAnswer(PluginResult.Status.ERROR, "未定义该方法", exec("nothing").result);
	}
}
