/*
 * Keeps a reference to its NFCpage and ignores every message it is sent.
 */
package com.cyrovo.sptcc.cordova;

import android.os.Handler;
import android.os.Message;

final class NfcEventHandler extends Handler {
	final NFCpage page;

	NfcEventHandler(NFCpage page) {
		super();
		this.page = page;
	}

	public final void handleMessage(Message message) {
	}

}
