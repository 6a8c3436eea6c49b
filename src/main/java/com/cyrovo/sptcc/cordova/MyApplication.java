/*
 * Holds the state and service objects that every screen shares through one Application instance.
 * onCreate wires the location listeners, the default preferences and a listener on them, then
 * fires that listener once by hand so that a phone number already stored starts the journal sync
 * at launch. openDatabase opens the SQLite journal lazily, and every reader calls it first. The
 * service objects are created once with the application and handed out by getters. The card and
 * order fields are plain public fields that screens write and read in turn.
 */
package com.cyrovo.sptcc.cordova;

import android.app.Application;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Vibrator;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import com.baidu.location.BDLocation;
import com.cyrovo.sptcc.service.AlipayService;
import com.cyrovo.sptcc.service.CardPwPayService;
import com.cyrovo.sptcc.service.CardQueryOperator;
import com.cyrovo.sptcc.service.HbService;
import com.cyrovo.sptcc.service.LoadLogService;
import com.cyrovo.sptcc.task.CardReader;
import com.cyrovo.sptcc.task.RechargeController;
import com.cyrovo.sptcc.task.SmsController;

/**
 * The application: the hub every screen reaches as {@code app}.
 */
public class MyApplication extends Application implements SharedPreferences.OnSharedPreferenceChangeListener {
	// Location: the client NotifyPlugin's getLocation starts, with BaiduLocationListener and
	// LocationVibrator registered; saveLocation keeps the last fix's type code and text for it.
	public com.baidu.location.m locationClient;
	public Vibrator vibrator;
	public int errorCode;
	public String errorMessage;

	@Override
	public void onCreate() {
		super.onCreate();
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// Both listeners are registered at creation, before any screen can start the client.
		locationClient = new com.baidu.location.m(this);
		locationClient.a(new BaiduLocationListener(this));
		locationClient.a(new LocationVibrator(this));
		// Preferences must be assigned before the call below, which reads them. The registration
		// also makes later commits of phoneNo, such as putValue's, start a sync.
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		preferences.registerOnSharedPreferenceChangeListener(this);
		// Called by hand with the phoneNo key because the listener fires only on changes; without
		// it, a number stored in an earlier run would never start a sync.
		onSharedPreferenceChanged(preferences, "phoneNo");
		try {
			// The versionCode of this package; if the lookup fails, appVersion stays 0.
			appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void saveLocation(BDLocation location, String message) {
		errorCode = location.f();
		errorMessage = message;
	}

	// The database, the settings and the journal sync.

	/** The journal: tran_jnl holds the phone's loads, tran_jnl_OL the server's rows during a sync. */
	public SQLiteDatabase database;
	/** The settings, the stored phone number ("phoneNo") among them. */
	public SharedPreferences preferences;
	private volatile boolean jnlSyncing;

	/** Opens the database, creating its tables on first use. */
	public synchronized void openDatabase() {
		// Reopens when the handle was closed, not only on first use. CREATE TABLE IF NOT EXISTS
		// leaves existing tables and rows untouched, so repeating the schema on every reopen
		// changes nothing.
		if (database == null || !database.isOpen()) {
			database = openOrCreateDatabase("sptcc.db", MODE_PRIVATE, null);
			database.execSQL("CREATE TABLE IF NOT EXISTS tran_jnl (id INTEGER PRIMARY KEY AUTOINCREMENT, time TEXT, cardNo TEXT, type TEXT, amt TEXT, tac TEXT, phoneNo TEXT, orderNo TEXT, txcode TEXT, txinfo TEXT, hbamt TEXT, fapiao TEXT, rsvd TEXT)");
			// Same columns as tran_jnl, minus the autoincrement id.
			database.execSQL("CREATE TABLE IF NOT EXISTS tran_jnl_OL (time TEXT, cardNo TEXT, type TEXT, amt TEXT, tac TEXT, phoneNo TEXT, orderNo TEXT, txcode TEXT, txinfo TEXT, hbamt TEXT, fapiao TEXT, rsvd TEXT)");
		}
	}

	public void execSql(String sql, Object[] args) {
		// Opening first lets callers run statements without knowing whether the database is open
		// yet.
		openDatabase();
		database.execSQL(sql, args);
	}

	/** A stored setting, "" when there is none. */
	public String getSetting(String key) {
		return preferences.getString(key, "");
	}

	public void putValue(String key, String value) {
		// commit() writes before it returns. When the key is phoneNo, the change listener runs and
		// may start a sync.
		preferences.edit().putString(key, value).commit();
	}

	/** A phone number becoming known (at start, or when a sign-in stores it) starts the journal sync. */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// The default "0", like "", means no number is stored; either value keeps the sync from
		// starting.
		String phoneNo = prefs.getString("phoneNo", "0");
		// The volatile flag keeps a second sync thread from starting while one runs. It stays true
		// until onJnlSynced clears it, so a number changed mid-sync does not start a sync from
		// this call.
		if ("phoneNo".equals(key) && !"0".equals(phoneNo) && !"".equals(phoneNo) && !jnlSyncing) {
			jnlSyncing = true;
			new JnlSyncThread(this, phoneNo).start();
		}
	}

	/** The end of a journal sync. */
	void onJnlSynced() {
		jnlSyncing = false;
	}

	// The screens' shared state: the card last read or chosen, the pending order, the start page.

	/** The terminal id sent before the backend has given one ("posid" in the settings). */
	public final String defaultPosId = "000000000000";
	/**
	 * The package versionCode read in onCreate; 0 if the lookup failed.
	 */
	public int appVersion;
	/** "jtk" (transit card) or "htk"; set by the page that opens a screen, or by a journal query. */
	public String cardCategory = "jtk";
	/** The card number, as the screens show it. */
	public String nfcCardNo = "";
	/** The card's balance field when its number was taken: a new balance means a new card state. */
	public String cardSerial = "";
	/** "jtk", "lyk" (tourist card) or "htk". */
	public String nfcCardType = "";
	public String nfcBalance = "";
	public String nfcCityCode = "";
	public String lastCardInfo;
	public String orderNo;
	/** "WalkPos" while a load runs on the WalkPos terminal, otherwise null (the card on the phone). */
	public String posType;
	/** An order paid and not yet loaded, handed from NFCpage to Recharge (used once). */
	public String[] pendingPayParams;
	public String[] pendingHbParams;
	private String startPage;
	private boolean smsChecked;

	/**
	 * Each service is created once per application, so every screen that calls a getter shares the
	 * same instance.
	 */
	private final SmsController smsController = new SmsController();
	private final CardReader nfcService = new CardReader();
	private final CardQueryOperator cardQueryOperator = new CardQueryOperator();
	private final AlipayService alipayService = new AlipayService();
	private final RechargeController unionPayService = new RechargeController();
	private final CardPwPayService cardPwPayService = new CardPwPayService();
	private final HbService hbService = new HbService();
	private final LoadLogService loadLogService = new LoadLogService();

	public SmsController getSmsController() {
		return smsController;
	}

	/** The card reader: reads, loads and journal checks by NFC, Bluetooth reader or WalkPos. */
	public CardReader getNfcService() {
		return nfcService;
	}

	public CardQueryOperator getCardQueryOperator() {
		return cardQueryOperator;
	}

	public AlipayService getAlipayService() {
		return alipayService;
	}

	public RechargeController getUnionPayService() {
		return unionPayService;
	}

	public CardPwPayService getCardPwPayService() {
		return cardPwPayService;
	}

	public HbService getHbService() {
		return hbService;
	}

	public LoadLogService getLoadLogService() {
		return loadLogService;
	}

	/** The part ("page1", "page2", ...) the next screen opens on. */
	public void setStartPage(String page) {
		startPage = page;
	}

	public String getStartPage() {
		return startPage;
	}

	public void setSmsChecked(boolean checked) {
		smsChecked = checked;
	}

	/** A new NFC order: its load goes to the card on the phone unless the WalkPos terminal sees one. */
	public void prepareNfcOrder() {
		posType = null;
	}

	/** Forgets what the last card read gave, so that a failed read leaves none of an earlier card's values. */
	public void prepareCardRead() {
		nfcBalance = "";
		nfcCityCode = "";
	}

	public static String getCurrentTime(String pattern) {
		// A new formatter on every call, since SimpleDateFormat is not thread-safe and this runs
		// on worker threads such as CardQueryOperator's query. It uses the default locale and time
		// zone.
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/** A card number for display: all but its first four and last four digits hidden. */
	public static String maskCardNo(String cardNo) {
		String no = cardNo.trim();
		// Numbers of eight characters or fewer come back trimmed but unmasked.
		if (no.length() <= 8) {
			return no;
		}
		StringBuilder masked = new StringBuilder(no.substring(0, 4));
		// One star per hidden digit, that is, length minus eight: "1234567890123456" gives
		// "1234********3456".
		for (int i = 8; i < no.length(); i++) {
			masked.append('*');
		}
		return masked.append(no.substring(no.length() - 4)).toString();
	}

	/** A date value yyyyMMdd as yyyy-MM-dd; any other value as it is. */
	public String formatValue(String value) {
		// Only exactly eight digits are reformatted, so "12345678" becomes "1234-56-78"; null and
		// anything else come back unchanged.
		if (value != null && value.matches("\\d{8}")) {
			return value.substring(0, 4) + "-" + value.substring(4, 6) + "-" + value.substring(6);
		}
		return value;
	}
}
