package com.cyrovo.sptcc.cordova;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.jy.sptcc.nfc.CardIdTransfer;
import com.jy.sptcc.nfc.protocol.CVMMsg;

import java.util.List;

public class NFCpage extends HtmlT1Activity
{
	/**
	 * checkJnl casts each entry to String[] and reads element 5, so this list must be filled
	 * before that command arrives.
	 */
	public static List nfcLogs = null;
	public static Integer logIndex = null;
	public static String cardType = null;
	/**
	 * Set true by checkJnl and false by cardCheckQuery; while true, the next card tap runs a
	 * journal check instead of a card read.
	 */
	public static boolean checkingJnl = false;
	public static Integer cardMode = 0;
	/**
	 * Log text from the last card read; nfcLog injects it bare inside an array literal for "htk"
	 * and inside double quotes otherwise, so its format must fit the current category.
	 */
	public static String nfcLogText = "";
	
	public final String baseUrl="file:///android_asset/nfcpage/";
	public final String homePage="index.html";
	public final String secondaryPage="index_ht.html";
	

	@Override
	protected final String getHomeUrl()
	{
		return baseUrl;
	}
	
	
	@Override
	protected final boolean shouldOverrideUrl(String url)
	{
		boolean flag=true;
		
		if (url.startsWith("sptcc://"))
		{
			flag=false;
			String command=url.substring(8);
			
			if ("reload".equals(command))
			{
				if ("htk".equals(app.cardCategory))
				{
					webView.loadUrl(baseUrl+secondaryPage);
				}
				else
				{
					webView.loadUrl(baseUrl+homePage);
				}
			}
			else if (command.startsWith("back"))
			{
				if (webView.canGoBack())
				{
					webView.goBack();
				}
				else
				{
					this.finish();
				}
			}
			else if (command.startsWith("close"))
			{
				this.finish();
			}
			else if (command.startsWith("nfcLog"))
			{
				if ("htk".equals(app.cardCategory))
				{
					webView.loadUrl("javascript:loadNfcLog(["+nfcLogText+"]);");
				}
				else
				{
					webView.loadUrl("javascript:loadNfcLog(\""+nfcLogText+"\");");
				}
			}
			else if (command.startsWith("startRecharge"))
			{
				Intent intent = new Intent();
	            intent.setClass(this, Recharge.class);
	            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            this.startActivity(intent);
			}
			else if (command.startsWith("cardCheckQuery"))
			{
				System.out.println("url>>"+command);
				checkingJnl = false;
				try
				{
					// Expects "cardCheckQuery?cardNo&serial&category", e.g.
					// "cardCheckQuery?123&45&htk" gives arr [123, 45, htk]. The full command is
					// passed on, and a missing third part fails only after the card number and
					// serial are stored.
					String[] arr=command.split("\\?")[1].split("&");
					lastSerial = arr[1];
					app.cardSerial=arr[1];
					lastCardId = arr[0];
					app.nfcCardNo=arr[0];
					
					if ("htk".equals(arr[2]))
					{
						app.cardCategory="htk";
						app.getCardQueryOperator().queryHtkCard(this,command);
					}
					else
					{
						app.cardCategory="jtk";
						app.getCardQueryOperator().queryCard(this,command);
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			else if (command.startsWith("checkJnl"))
			{
				// "checkJnl?3" selects entry 3; this branch has no try, so a bad index throws from
				// here.
				logIndex = Integer.valueOf(command.split("\\?")[1]);
				checkingJnl = true;
				String[] entry=(String[])nfcLogs.get(logIndex);
				String log ="";
				// For "htk" the first comma field of entry[5] is shown as is; otherwise its first
				// 10 characters are dropped and the rest goes through
				// CardIdTransfer.InnerIdToOuterId.
				if ("htk".equals(app.cardCategory))
				{
					log=entry[5].split(",")[0];		
				}
				else
				{
					log=CardIdTransfer.InnerIdToOuterId(entry[5].split(",")[0].substring(10));
				}
				
				webView.loadUrl("javascript:$('#layer1').text('"+log+"');$('#layer1').show();");
			}
			else if (command.startsWith("loadLog"))
			{
				webView.loadUrl("javascript:loadLogResult("+app.getCardQueryOperator().loadLog(this,command)+");");
			}
			else if (command.startsWith("startBcRecharge"))	//补充交易
			{
				app.getCardQueryOperator().prepareBcRecharge(this,command);
				Intent intent = new Intent();
	            intent.setClass(this, Recharge.class);
	            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            this.startActivity(intent);
			}
			else if (command.startsWith("startOnBcRecharge"))	//补充交易
			{
				System.out.println("url>>"+command);
				webView.goBack();
				// The page goes back before the index from the query is stored and the recharge is
				// prepared.
				logIndex = Integer.valueOf(command.split("\\?")[1]);
				app.getCardQueryOperator().prepareBcRecharge(this,command);
                
                Intent intent = new Intent();
                intent.setClass(this, Recharge.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.startActivity(intent);
			}
			else if (command.startsWith("bcCheckQuery"))	//重新查账
			{
				app.getCardQueryOperator().queryCard(this,command);
				webView.loadUrl("javascript:changepage('#page3');");
			}	
		}
		
		return flag;
	}
	
	@SuppressLint("HandlerLeak")
	private final Handler pageHandler=new NfcQueryHandler(this);

	@Override
	public final Handler getHandler()
	{
		return pageHandler;
	}


	@SuppressLint("HandlerLeak")
	private final Handler nfcHandler=new JnlUpdateHandler(this);

	@Override
	public final Handler getTimerHandler()
	{
		return nfcHandler;
	}
	
	
	@SuppressLint("HandlerLeak")
	private final Handler resultHandler=new NfcEventHandler(this);
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		subtitleView.setText("若长时间卡顿请重新刷卡");
		// Set once on create, so later CVMMsg use carries this app's version as a string.
		CVMMsg.APP_VER = app.appVersion+"";
	}
	
	
	/**
	 * Card number and serial from the last read or query; onResume compares them with the app's
	 * fields.
	 */
	String lastCardId = "";
	String lastSerial = "";
	Handler mainHandler = new Handler();
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		
		// Replaces the stored intent so that getIntent returns this tap's intent.
		setIntent(intent);
		
		if (checkingJnl)
		{
			webView.loadUrl("javascript:showToast('正在处理,请不要把卡移开...',true);$('#layer1').hide();");
			if ("htk".equals(app.cardCategory))
			{
				app.getNfcService().checkHtkJnl(this);
			}
			else
			{
				app.getNfcService().checkJnl(this);
			}
		}
		else
		{
			boolean walkPos = intent.getBooleanExtra("WalkPos", false);
			// With the WalkPos extra the loading page is shown first and the card work is left to
			// a NfcInfoThread.
			if (walkPos)
			{
				webView.loadUrl(baseUrl+homePage+"?msg=nfc&type=loading");
				
				new NfcInfoThread(this).start();
			}
			else
			{
				String[] nfcInfo=app.getNfcService().readCard(this);
				
				try
				{
					// For "htk", nfcInfo[0] is a status, nfcInfo[1] a '|'-separated record (fields
					// 3, 4 and 9 used) and nfcInfo[2] the log text; status "9000" adds msg=nfc,
					// anything else msg=lock.
					if ("htk".equals(app.cardCategory))
					{
						System.out.println(nfcInfo[1]);
						System.out.println(nfcInfo[2]);
						
						nfcLogText=nfcInfo[2];
						
						String[] arr = nfcInfo[1].split("\\|");
						lastSerial = arr[9];
						app.cardSerial = arr[9];
						lastCardId = arr[4];
						app.nfcCardNo = arr[4];
						app.lastCardInfo=arr[3];
						app.nfcCardType = "htk";
						String lgURL = baseUrl + secondaryPage + "?type=loading&nfc=" + nfcInfo[1];
						if ("9000".equals(nfcInfo[0]))
						{
							lgURL += "&msg=nfc";
						}
						else
						{
							lgURL += "&msg=lock";
						}
						webView.loadUrl(lgURL);
					}
					else
					{
						// An empty nfcInfo[0] means no card data and only shows a toast; otherwise
						// field 1 of the record is the serial and field 2 the card number.
						if(!"".equals(nfcInfo[0])){
							System.out.println(nfcInfo[0]);
							System.out.println(nfcInfo[1]);
							
							nfcLogText=nfcInfo[1];
							
							String[] arr = nfcInfo[0].split("\\|");
							lastSerial = arr[1];
							app.cardSerial = arr[1];
							lastCardId = arr[2];
							app.nfcCardNo = arr[2];
							// indexOf must be above 0, so the marker text at position 0 would
							// still give "jtk".
							app.nfcCardType = nfcInfo[0].indexOf("旅游卡") > 0 ? "lyk" : "jtk";
							webView.loadUrl(baseUrl+homePage+"?type=loading&msg=nfc&nfc="+nfcInfo[0]);
						}else{
							Toast.makeText(this, "请重新刷卡", Toast.LENGTH_SHORT).show();
						}
					}
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}
	
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Same card number with a different serial closes the page; otherwise the page function
		// named after the category runs, e.g. "htkCardCheckQuery();".
		if (app.nfcCardNo.equals(lastCardId) && !app.cardSerial.equals(lastSerial))
		{
			finish();
		}
		else
		{
			webView.loadUrl("javascript:"+app.cardCategory+"CardCheckQuery();");
		}
	}
}
