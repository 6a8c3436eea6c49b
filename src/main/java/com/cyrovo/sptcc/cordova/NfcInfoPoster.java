/*
 * Applies a card-read result on the handler thread it is posted to, copying fields from info[0]
 * into the page and the application. Any exception is printed and swallowed.
 */
package com.cyrovo.sptcc.cordova;

final class NfcInfoPoster implements Runnable {
	final NfcInfoThread owner;
	private final String[] info;

	NfcInfoPoster(NfcInfoThread owner, String[] info) {
		super();
		this.owner = owner;
		this.info = info;
	}

	public final void run() {
		try {
			System.out.println(info[0]);
			System.out.println(info[1]);
			NFCpage.nfcLogText = info[1];
			// info[0] is '|'-separated with at least nine fields: index 1 is stored as the serial,
			// index 2 as the card number and index 8 as the city code.
			String[] base = info[0].split("\\|");
			this.owner.page.lastSerial = base[1];
			this.owner.page.app.cardSerial = base[1];
			this.owner.page.lastCardId = base[2];
			this.owner.page.app.nfcCardNo = base[2];
			this.owner.page.app.nfcCardType  = (info[0].indexOf("旅游卡") > 0 ? "lyk" : "jtk");
			this.owner.page.webView
					.loadUrl("file:///android_asset/nfcpage/index.html?msg=nfc&nfc="
							+ info[0]);
			this.owner.page.app.nfcBalance = base[1];
			this.owner.page.app.nfcCityCode = base[8];
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
