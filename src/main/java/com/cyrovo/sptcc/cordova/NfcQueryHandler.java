/*
 * Turns a query result into a call to the page's checkQueryResult script on the UI thread, or
 * reports codes 101 and 102 through someError.
 */
package com.cyrovo.sptcc.cordova;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.jy.sptcc.nfc.CardIdTransfer;

import java.util.List;

final class NfcQueryHandler extends Handler {
	final NFCpage page;

	NfcQueryHandler(NFCpage page) {
		super();
		this.page = page;
	}

	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 100:
			NFCpage.nfcLogs = (List<String[]>) msg.obj;
			StringBuffer jsMethod = new StringBuffer("");
			jsMethod.append("[");
			// cardMode is reset here and then becomes the sum of the fifth part of every listed
			// entry.
			NFCpage.cardMode = 0;
			int j = 0;
			String[] s = null;
			for (int i = 0; i < NFCpage.nfcLogs.size(); i ++) {
				s = (String[]) NFCpage.nfcLogs.get(i);
				System.out.println(i + "s0:" + s[0]);
				System.out.println(i + "s1:" + s[1]);
				System.out.println(i + "s2:" + s[2]);
				System.out.println(i + "s3:" + s[3]);
				System.out.println(i + "s4:" + s[4]);
				System.out.println(i + "s5:" + s[5]);
				// only entries whose sixth field has five comma-separated parts are listed
				if (s[5].split(",").length == 5) {

					// For the htk category the first part is shown as is; otherwise the characters
					// from index 10 on are converted with CardIdTransfer.InnerIdToOuterId.
					String otaCode =  "htk".equals(this.page.app.cardCategory) ? s[5].split(",")[0] : CardIdTransfer
							.InnerIdToOuterId(s[5].split(",")[0].substring(10));
					String tac = s[5].split(",")[2];
					String orderno = s[5].split(",")[3];
					Integer ctc = Integer.valueOf(s[5].split(",")[4]);
					NFCpage.cardMode += ctc;
					// For s[3] "1250" and s[5] "<id>,x,T1,O9,2" at index 4, this appends
					// [4,'<masked s[1]>','12.5元','<converted id>','T1','O9',2]; j makes only the
					// first entry skip the leading comma.
					jsMethod.append((j == 0 ? "[" : ",[") + i + ",'"
							+ MyApplication.maskCardNo(s[1]) + "','"
							+ (Double.parseDouble(s[3]) / 100) + "元','" + otaCode
							+ "','" + tac + "','" + orderno
							+ "'," + ctc + "]");
					j ++;
				}
			}
			jsMethod.append("]");
			// With no entries the call is checkQueryResult(0). Otherwise it is
			// checkQueryResult(1,[...]) while the stored IssuesHelp counter is below 3, that is
			// for the first three lists, and checkQueryResult(0,[...]) after that.
			String flag = "0";
			if (j == 0) {
				jsMethod = new StringBuffer("");
			} else {
				int printHelp = this.page.app.preferences.getInt("IssuesHelp", 0);
				if (printHelp < 3) {
					SharedPreferences.Editor editor = this.page.app.preferences.edit();
					editor.putInt("IssuesHelp", ++printHelp);
					editor.commit();
					flag = "1";
				}
				flag += ",";
			}
			System.out.println(">>>>>" + jsMethod.toString());
			this.page.webView.loadUrl("javascript:checkQueryResult(" + flag
					+ jsMethod.toString() + ");");
			break;
		case 101:
			this.page.webView.loadUrl("javascript:someError(101);");
			break;
		case 102:
			this.page.webView.loadUrl("javascript:someError(102);");
			break;
		}
	}

}
