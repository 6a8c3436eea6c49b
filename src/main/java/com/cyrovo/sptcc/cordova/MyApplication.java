package com.cyrovo.sptcc.cordova;

import android.app.Application;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import com.baidu.location.BDLocation;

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
		locationClient = new com.baidu.location.m(this);
		locationClient.a(new BaiduLocationListener(this));
		locationClient.a(new LocationVibrator(this));
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		preferences.registerOnSharedPreferenceChangeListener(this);
		onSharedPreferenceChanged(preferences, "phoneNo");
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
		if (database == null || !database.isOpen()) {
			database = openOrCreateDatabase("sptcc.db", MODE_PRIVATE, null);
			database.execSQL("CREATE TABLE IF NOT EXISTS tran_jnl (id INTEGER PRIMARY KEY AUTOINCREMENT, time TEXT, cardNo TEXT, type TEXT, amt TEXT, tac TEXT, phoneNo TEXT, orderNo TEXT, txcode TEXT, txinfo TEXT, hbamt TEXT, fapiao TEXT, rsvd TEXT)");
			database.execSQL("CREATE TABLE IF NOT EXISTS tran_jnl_OL (time TEXT, cardNo TEXT, type TEXT, amt TEXT, tac TEXT, phoneNo TEXT, orderNo TEXT, txcode TEXT, txinfo TEXT, hbamt TEXT, fapiao TEXT, rsvd TEXT)");
		}
	}

	public void execSql(String sql, Object[] args) {
		openDatabase();
		database.execSQL(sql, args);
	}

	/** A stored setting, "" when there is none. */
	public String getSetting(String key) {
		return preferences.getString(key, "");
	}

	public void putValue(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	/** A phone number becoming known (at start, or when a sign-in stores it) starts the journal sync. */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		String phoneNo = prefs.getString("phoneNo", "0");
		if ("phoneNo".equals(key) && !"0".equals(phoneNo) && !"".equals(phoneNo) && !jnlSyncing) {
			jnlSyncing = true;
			new JnlSyncThread(this, phoneNo).start();
		}
	}

	/** The end of a journal sync. */
	void onJnlSynced() {
		jnlSyncing = false;
	}
}
