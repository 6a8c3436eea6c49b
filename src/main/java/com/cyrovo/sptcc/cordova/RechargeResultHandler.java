package com.cyrovo.sptcc.cordova;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes the results of recharge background work to the Recharge page by what code. Code 0 starts
 * the NFC recharge. Code 2 launches UnionPay. The negative codes report fixed failures. Codes 1,
 * 3, 4 and 20 hand payment, phone and card-password results to JS. Code 500 renders the hb list,
 * and unknown codes are ignored. Text put into the scripts is escaped with jsText.
 */
final class RechargeResultHandler extends Handler
{
	RechargeResultHandler(Recharge recharge)
	{
		this.recharge = recharge;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		// second list passed to hbQuery, built from the last entry with status "01"
		StringBuffer hb2 = null;
		switch (msg.what)
		{
			case 0:
				recharge.app.getNfcService().startRecharge(recharge);
				break;
			case -1:
				recharge.webView.loadUrl("javascript:alipaySuccess(['false','订单生成失败']);");
				break;
			case -4:
				recharge.webView.loadUrl("javascript:cardPwPaySuccess(['payError','无效卡密']);");
				break;
			case -2:
				recharge.webView.loadUrl("javascript:unionPaySuccess(['payError','请求订单失败']);");
				break;
			case -20:
				recharge.webView.loadUrl("javascript:unionPaySuccess(['ConfirmCancel','订单支付确认超时']);");
				break;
			case 20:
				String res = (String) msg.obj;
				// Only the exact reply "9000" counts as confirmed. Any other reply, including
				// null, shown as "null", is escaped and appended to the failure text.
				if ("9000".equals(res))
				{
					recharge.webView.loadUrl("javascript:unionPaySuccess(['ConfirmSuccess','订单支付确认成功']);");
				}
				else
				{
					recharge.webView.loadUrl("javascript:unionPaySuccess(['ConfirmFail','订单支付失败:"+jsText(res)+"']);");
				}
				break;
			case 1:
				// The Alipay result's a() and b() become the two alipaySuccess arguments.
				com.alipay.a.b payResult = (com.alipay.a.b) msg.obj;
				recharge.webView.loadUrl("javascript:alipaySuccess(['"+jsText(payResult.a())+"','"+jsText(payResult.b())+"']);");
				break;
			case 2:
				// msg.obj must be a String. It is passed with recharge.cityCode to the UnionPay
				// assistant, which starts PayActivity from the Recharge activity.
				UPPayAssistEx.startPayByJAR(recharge, PayActivity.class, null, null, (String) msg.obj, recharge.cityCode);
				break;
			case 3:
				String phoneNo = (String) msg.obj;
				recharge.webView.loadUrl("javascript:checkPhoneNo('"+jsText(phoneNo)+"');");
				break;
			case 4:
				JSONObject cPwJson = (JSONObject) msg.obj;
				try
				{
					// Status "00" overwrites payParams[1] and [3], so payParams must already
					// exist. The amount is placed without quotes, so QCAMT "50" reaches JS as the
					// number 50.
					if ("00".equals(cPwJson.getString("Status")))
					{
						Recharge.payParams[1] = cPwJson.getString("QCAMT");
						Recharge.payParams[3] = cPwJson.getString("ID");
						recharge.webView.loadUrl("javascript:cardPwPaySuccess(['ConfirmSuccess','卡密支付',"+jsText(Recharge.payParams[1])+"]);");
					}
					else
					{
						recharge.webView.loadUrl("javascript:cardPwPaySuccess(['payError','无效卡密:"+jsText(cPwJson.getString("Status"))+"']);");
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				break;
			case 500:
				try
				{
					List<String[]> hbSendList = (List<String[]>) msg.obj;
					StringBuffer hb = new StringBuffer();
					for (int i=0; i<hbSendList.size(); i++)
					{
						if (i == 0)
						{
							hb.append("[");
						}
						else
						{
							hb.append(",");
						}
						String[] hbItem = hbSendList.get(i);
						// hbItem needs eight fields. The amount in hbItem[1] is integer-divided by
						// 100, so "1999" becomes 19. A non-numeric amount throws and ends in the
						// error toast.
						hb.append("['"+jsText(hbItem[0])+"','"+(Long.parseLong(hbItem[1])/100)+"','"+jsText(hbItem[2])+"','"+jsText(hbItem[3])+"','"+jsText(hbItem[4])+"','"+jsText(hbItem[5])+"','"+jsText(recharge.app.formatValue(hbItem[6]))+"','"+jsText(hbItem[7])+"']");
						if ("01".equals(hbItem[3]))
						{
							hb2 = new StringBuffer();
							hb2.append("['"+jsText(hbItem[0])+"','"+(Long.parseLong(hbItem[1])/100)+"','"+jsText(hbItem[2])+"','"+jsText(hbItem[3])+"','"+jsText(hbItem[4])+"','"+jsText(hbItem[5])+"','"+jsText(recharge.app.formatValue(hbItem[6]))+"','"+jsText(hbItem[7])+"']");
						}
					}
					// Two items give [[...],[...]]. An empty list never opened "[", so it becomes
					// "[]".
					if (hbSendList.size() > 0)
					{
						hb.append("]");
					}
					else
					{
						hb.append("[]");
					}
					Log.v("hbl", ">>"+hb.toString());
					// Without any "01" entry, the second argument is the literal undefined, for
					// example hbQuery([],undefined).
					recharge.webView.loadUrl("javascript:hbQuery("+hb.toString()+","+(hb2 == null ? "undefined" : hb2.toString())+");");
				}
				catch (Exception e)
				{
					recharge.webView.loadUrl("javascript:showToast('发生错误',true,true);setTimeout(function(){hideToast();},2000);");
				}
				break;
			default:
				break;
		}
	}

	private static String jsText(Object value)
	{
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (Character.isLetterOrDigit(c) || c == '.' || c == '-' || c == '_' || c == ' ')
			{
				sb.append(c);
			}
			else
			{
				String h = Integer.toHexString(c);
				sb.append("\\u");
				for (int j = h.length(); j < 4; j++)
				{
					sb.append('0');
				}
				sb.append(h);
			}
		}
		return sb.toString();
	}

	private final Recharge recharge;
}
