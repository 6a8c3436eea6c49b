/*
 * Handles the actions a Cordova page sends through execute, one branch per action string: each
 * reads its arguments by position, then posts a notification, starts a service or activity, asks
 * for a location, shares a web page, reads or writes preferences, or starts a worker thread for
 * network calls. Most branches answer through the callback at once; the share, SMS check and
 * register branches hand the callback to their threads, so those results come back later. State is
 * shared through MyApplication: the stored phone number, card category, card number and serial,
 * and the start page read by the launched activities. Every known action returns true; an unknown
 * one returns false after an error reply.
 */
package com.cyrovo.sptcc.cordova;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class NotifyPlugin extends CordovaPlugin
{
	
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException
	{
		// Only the final else leaves this false, which tells Cordova the action was not handled.
		boolean flag=false;
		
		if ("send".equals(action))
		{
			NotificationManager notificationManager = (NotificationManager)cordova.getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
			
			// Argument 0 is the notification title, argument 1 its text.
			String title=args.getString(0);
			String content=args.getString(1);
			
			//执行后可在手机通知栏中可见到消息提示
			Notification notification = new Notification(R.drawable.icon, content,System.currentTimeMillis());
			notification.setLatestEventInfo(cordova.getActivity(), title, content,
					PendingIntent.getActivity(cordova.getActivity(), 0, cordova.getActivity().getIntent(), 0));
			// The fixed id 1 makes each new send replace the previous notification rather than add
			// another.
			notificationManager.notify(1, notification);
			
			callbackContext.success("消息已发送");
			
			flag=true;
		}
		else if ("other".equals(action))
		{
			Context context = cordova.getActivity().getApplicationContext();
			Intent service=new Intent();
			service.setClass(context, MsgService.class);
			service.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startService(service);
			
			// Success is reported as soon as the service start is requested, not when the service
			// has done its work.
			callbackContext.success("执行成功");
			flag=true;
		}
		else if("getLocation".equals(action)){
			MyApplication ma = (MyApplication) cordova.getActivity().getApplication();
			
			mLocationClient = ma.locationClient;
			
			com.baidu.location.q option = new com.baidu.location.q();
			option.a(com.baidu.location.s.Battery_Saving); // 设置定位模式
			option.a("bd09ll"); // 返回百度经纬度坐标
			option.b();
			option.d();
			option.a();
			mLocationClient.a(option);

			// A result is sent only when the application's errorCode is one of the listed values;
			// otherwise this call sends nothing back and the page has to ask again.
			if (mLocationClient != null && mLocationClient.c()) {
				// 已得到这些返回码时停止定位并回传结果
				if (ma.errorCode == 161
						||ma.errorCode == 61
						||ma.errorCode == 65
						||ma.errorCode == 66
						||ma.errorCode == 67
						||ma.errorCode == 68){
					mLocationClient.e();
					callbackContext.success(ma.errorMessage);
				}
				Log.v("ma.errorCode", ">>" + ma.errorCode);
			} else {
				Log.v("mLocationClient", "start");
				mLocationClient.d();
				mLocationClient.b();
			}
			
			flag = true;
		}
		else if ("share".equals(action))
		{
			Context context = cordova.getActivity().getApplicationContext();
			IWXAPI wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
			wxApi.registerApp("YOUR_WECHAT_APP_ID");

			// 初始化一个WXWebpageObject对象
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = "http://app.example/event/";// 链接

			// 用WXWebpageObject对象初始化一个WXMediaMessage对象
			WXMediaMessage mediaMessage = new WXMediaMessage(webpage);
			mediaMessage.title = "上海交通卡APP具有NFC充值功能，邀您来体验。";// 标题
			mediaMessage.description = "交通手机充值APP(NFC)";// 简介
			Bitmap sourceBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_new);
			// The thumbnail is scaled to 50 by 50 pixels; the source bitmap is recycled once the
			// copy exists and is not used after that.
			Bitmap thumbitmap = Bitmap.createScaledBitmap(sourceBitmap, 50, 50, true);
			sourceBitmap.recycle();// 回收位图

			mediaMessage.setThumbImage(thumbitmap);
			// 创建Req
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The current time in milliseconds tags the request so that replies can be matched to
			// it.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = mediaMessage;
			req.scene = SendMessageToWX.Req.WXSceneTimeline;// 朋友圈

			// 发送请求
			boolean state = wxApi.sendReq(req);
			Log.v("wxApi.sendReq(req)", ">>" + state);
			// A false return from sendReq is reported as WeChat not being installed; on success
			// the callback goes to CvmRequestThread, which replies later.
			if (state)
			{
				//调用接口
				MyApplication app = (MyApplication) cordova.getActivity().getApplication();
				// supportNfc is "2" when the device has an NFC adapter and "1" when it has none;
				// the same encoding is used by checkSMS.
				String supportNfc = NfcAdapter.getDefaultAdapter(context) != null ? "2" : "1";
				// "0" stands for no logged-in phone number, the same value logout writes.
				String phoneNo = app.preferences.getString("phoneNo","0");
				String posId = app.preferences.getString("posid", app.defaultPosId);
				new CvmRequestThread(this,posId,phoneNo,supportNfc,callbackContext).start();
			}
			else
			{
				callbackContext.error("未安装微信");
			}
			
			flag = true;
		}
		else if("getSMS".equals(action)){
			String phoneNo = args.getString(0);
			// No callback is passed here, so this action sends nothing back to the page.
			new SmsRequestThread(this,phoneNo).start();
			flag = true;
		}else if("checkSMS".equals(action)){
			String supportNfc = NfcAdapter.getDefaultAdapter(cordova.getActivity()) != null ? "2" : "1";
			String phoneNo = args.getString(0);
			String code = args.getString(1);
			MyApplication app = (MyApplication)cordova.getActivity().getApplication();
			new SmsVerifyThread(this,phoneNo,code,supportNfc,app,callbackContext).start();
			flag = true;
		}else if("register".equals(action)){
			String phoneNo = args.getString(0);
			String code = args.getString(1);
			String cardNo = args.getString(2);
			String cardName = args.getString(3);
			String cardSex = args.getString(4);
			String idCard = args.getString(5);
			String cardAddress = args.getString(6);
			String cardEmail = args.getString(7);
			String cardPostcode = args.getString(8);
			// register takes nine positional arguments, 0 through 8, in the order read above; a
			// missing one throws JSONException before the thread starts.
			new RegisterInfoThread(this,phoneNo,code,cardNo,cardName,cardSex,idCard,cardAddress,cardEmail,cardPostcode,callbackContext).start();
			flag = true;
		}else if("login".equals(action)){
			MyApplication app = (MyApplication) cordova.getActivity().getApplication();
			// Returns "0" when no one is logged in, because logout writes that value and it is
			// also the default.
			callbackContext.success(app.preferences.getString("phoneNo","0"));
			flag = true;
		}else if("logout".equals(action)){
			MyApplication app = (MyApplication) cordova.getActivity().getApplication();
			SharedPreferences.Editor edit = app.preferences.edit();
			edit.putString("phoneNo", "0");
			// commit writes synchronously, so the stored phone number is already "0" when the
			// success reply arrives.
			edit.commit();
			callbackContext.success();
			flag = true;
		}
		else if ("newPage".equals(action))
		{
			MyApplication app = (MyApplication) cordova.getActivity().getApplication();

			String componentName = args.getString(0);
			String url = args.getString(1);
			// With exactly two arguments the category defaults to "jtk"; otherwise argument 2 is
			// used as given.
			String cardMode=args.length()==2?"jtk":args.getString(2);
			
			app.setStartPage(url);
			app.cardCategory=cardMode;
			try
			{
				//反射获取Component并启动
				String PACKAGE_NAME = NotifyPlugin.class.getName().replace("NotifyPlugin", "");
				
				Intent intent = new Intent();
				intent.setClass(cordova.getActivity(), Class.forName(PACKAGE_NAME+componentName));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				cordova.getActivity().startActivity(intent);
				
			} catch (ClassNotFoundException e)
			{
				// An unknown class name is only printed: flag stays true and no reply is sent,
				// although the start page and category were already stored.
				e.printStackTrace();
			}
			
			flag = true;
		}
		else if ("version".equals(action))
		{
			try
			{
				Context context = cordova.getActivity().getApplicationContext();
				PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

				String name = pi.versionName;
				int code = pi.versionCode;
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				String phoneNo = tm.getLine1Number();
				String phoneBrand = Build.MODEL;
				String appName=context.getString(R.string.app_name);

				// The reply is a JSON-style array string of app name, version name, version code,
				// line number and model; the values go between the quotes as they are, and a null
				// line number becomes the text "null".
				callbackContext.success("[\"" + appName + "\",\"" + name + "\",\"" + code + "\",\"" + phoneNo + "\",\"" + phoneBrand + "\"]");
			}
			catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
			}
			
			flag = true;
		}
		else if ("startRecharge".equals(action))
		{
			MyApplication app = (MyApplication) cordova.getActivity().getApplication();
			// Argument 0 is the card number and argument 1 the serial, stored on the application
			// before Recharge is started.
			app.nfcCardNo=args.getString(0);
			app.cardSerial=args.getString(1);
			
			Context context = cordova.getActivity().getApplicationContext();
			Intent intent = new Intent();
            intent.setClass(context, Recharge.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
			
			flag = true;
		}
		else if ("BtSetting".equals(action))
		{
			Context context = cordova.getActivity().getApplicationContext();
			Intent intent = new Intent();
			intent.setClass(context, BTWPSetting.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			flag=true;
		}
		else if ("UseHelp".equals(action))
		{
			Context context = cordova.getActivity().getApplicationContext();
			Intent intent = new Intent();
			intent.setClass(context, Guide.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			flag=true;
		}
		else if ("UseCenter".equals(action))
		{
			Context context = cordova.getActivity().getApplicationContext();
			Intent intent = new Intent();
			intent.setClass(context, Register.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			flag=true;
		}
		else if ("NfcCheck".equals(action)){
			final Activity context = cordova.getActivity();
			final NfcAdapter adapter = NfcAdapter.getDefaultAdapter(context);

			// When NFC exists and is already on, nothing is shown and no reply is sent; the dialog
			// appears only when the adapter is off.
			if (adapter != null){
				if (!adapter.isEnabled()){
					new AlertDialog.Builder(context).setTitle("提示")
						.setMessage("开启NFC功能可给交通卡充值")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setPositiveButton("去设置", new NfcSettingsClickListener(this, context))
						.setNegativeButton("取消", null).show();
				}
			}else{
				callbackContext.success("设备不支持NFC");
			}
			
			flag = true;
		}
		else if ("startLYK".equals(action)){
			Activity context = cordova.getActivity();
			try{
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The activity belongs to another package; if that app is absent, startActivity
				// throws, and the catch shows a dialog offering the download.
				intent.setComponent(new ComponentName("com.sctcd.nfc","com.sctcd.nfc.Homepage"));
				context.startActivity(intent);
			}catch(Exception e){
				new AlertDialog.Builder(context).setTitle("提示")
					.setMessage("请先安装旅游卡APP")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setPositiveButton("去下载", new DownloadAppListener(this, context))
					.setNegativeButton("取消", null).show();
			}
			
			flag = true;
		}
		else if ("callAlipay".equals(action))
		{
			flag = true;
		}
		else if ("callUPMP".equals(action))
		{
			// The thread gets only the plugin and no callback, so any result has to reach the page
			// some other way.
			new PayRequestThread(this).start();
			
			flag = true;
		}
		else
		{
			callbackContext.error("未定义该方法");
		}
		
		return flag;
	}
	
	
	@SuppressLint("HandlerLeak")
	Handler uiHandler=new UnionPayHandler(this);
	
	
	/**
	 * Replaced on every getLocation call with the client held by MyApplication.
	 */
	private com.baidu.location.m mLocationClient = null;
}
