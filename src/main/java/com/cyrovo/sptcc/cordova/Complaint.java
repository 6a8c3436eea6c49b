/*
 * Shows the complaint web pages and fills in the number read from a transit card. onCreate loads
 * index.html with the stored phone number (default "0") and an optional start page, then installs
 * its own key listener and web view client. Each intent reads the card through CardReader and
 * loads a setcardNo script into the page, keeping that script in cardScript.
 */
package com.cyrovo.sptcc.cordova;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.widget.Toast;

import com.cyrovo.sptcc.task.CardReader;

import java.util.Timer;

public class Complaint extends HtmlT1Activity {
	Timer timer;
	// The last card number script: ComplaintWebViewClient runs it again once a home page has loaded.
	String cardScript;
	private final String baseUrl = "https://mobile.transitcard.example/www/complaint/";
	private final String indexPage = "index.html";
	long timeoutMillis = 10000L;
	
	@Override
	protected final boolean shouldOverrideUrl(String url) {
		if (url.startsWith("sptcc://")) {
			String jsCmd = url.substring("sptcc://".length());
			if ("reload".equals(jsCmd)) {
				webView.loadUrl(baseUrl + indexPage);
			} else if ("settings".equals(jsCmd))
				startActivity(new Intent(Settings.ACTION_SETTINGS));
			else if ("close".equals(jsCmd))
				finish();
			else if (jsCmd.startsWith("back")) {
				if (webView.canGoBack()) webView.goBack();
				else finish();
			}
			return false;
		}
		return true;
	}

	@Override
	protected final String getHomeUrl() {
		return baseUrl;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onNewIntent(getIntent());
        String page = app.getStartPage();
        String url = baseUrl + indexPage + "?phoneNo=" + app.preferences.getString("phoneNo", "0") + (page == null ? "" : "&page=" + page);
        webView.loadUrl(url);
        webView.getSettings().setSaveFormData(false);
        webView.setOnKeyListener(new ComplaintKeyListener(this));
        webView.setWebViewClient(new ComplaintWebViewClient(this));
	}

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        
        app.prepareCardRead();

        String[] card = CardReader.readCard(this);
        try {
			// Status 9000 or 9001 means the number is fields 3 and 4 of card[1] split on '|',
			// joined together. Any other non-empty status is itself a '|' record whose field 2 is
			// the number. Too few fields throw into the catch, which shows the same retry toast as
			// an empty status.
			if("9000".equals(card[0]) || "9001".equals(card[0])){
				System.out.println(card[1]);
				System.out.println(card[2]);
				String[] mesg = card[1].split("\\|");
				String cardno = mesg[3];
				String cno = mesg[4];
				cardScript = "javascript:setcardNo(" + jsStringLiteral(cardno + cno) + ");";
				webView.loadUrl(cardScript);
			}else{
				if(!"".equals(card[0])){
					System.out.println(card[0]);
					System.out.println(card[1]);
					String[] imsg = card[0].split("\\|");
					String icardno = imsg[2] ;
					cardScript = "javascript:setcardNo(" + jsStringLiteral(icardno) + ");";
					webView.loadUrl(cardScript);
				}else{
					Toast.makeText(this, "请重新刷卡", Toast.LENGTH_SHORT).show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "请重新刷卡", Toast.LENGTH_SHORT).show();
		}
    }
	
    private static String jsStringLiteral(String value) {
    	StringBuilder sb = new StringBuilder("'");
    	for (int i = 0; i < value.length(); i++) {
    		char c = value.charAt(i);
    		if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
    			sb.append(c);
    		} else {
    			String hex = Integer.toHexString(c);
    			sb.append("\\u");
    			for (int p = hex.length(); p < 4; p++) sb.append('0');
    			sb.append(hex);
    		}
    	}
    	return sb.append('\'').toString();
    }

    @Override
    public final Handler getHandler() {
    	return null;
    }
    
	@Override
	public final Handler getTimerHandler() {
		return null;
	}
}
