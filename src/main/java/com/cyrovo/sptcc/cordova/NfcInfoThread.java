/*
 * Reads the NFC card through NfcTagRunner off the UI thread, then posts the result to
 * page.mainHandler as an NfcInfoPoster; on failure it only prints the exception and posts nothing.
 */
package com.cyrovo.sptcc.cordova;

import com.jy.sptcc.nfc.NfcTagRunner;
import com.jy.sptcc.nfc.bluebooth.TransactionCallback;

final class NfcInfoThread extends Thread {
	final NFCpage page;

	NfcInfoThread(NFCpage page) {
		super();
		this.page = page;
	}

	public final void run() {
		try {
			String[] resultData = NfcTagRunner.runOnProcess(TransactionCallback.transactionProcess);
			this.page.mainHandler.post(new NfcInfoPoster(this, resultData));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
