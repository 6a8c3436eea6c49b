/*
 * Passes Register background results to its page. Code 100 sends seven user-info strings to
 * userinfo, code 3 sends a phone number to checkPhoneNo, and code 500 sends an hb list to hbQuery.
 * Each value is escaped with jsText, and other codes are ignored.
 */
package com.cyrovo.sptcc.cordova;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.List;

final class RegisterHandler extends Handler
{
	RegisterHandler(Register register)
	{
		this.register = register;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		switch (msg.what)
		{
			case 100:
				String[] userinfo = (String[]) msg.obj;
				// msg.obj needs at least seven elements. A shorter array throws here, because this
				// case has no catch.
				String userdata = "['"+jsText(userinfo[0])+"','"+jsText(userinfo[1])+"','"+jsText(userinfo[2])+"','"+jsText(userinfo[3])+"','"+jsText(userinfo[4])+"','"+jsText(userinfo[5])+"','"+jsText(userinfo[6])+"']";
				register.webView.loadUrl("javascript:userinfo("+userdata+");");
				break;
			case 3:
				String phoneNo = (String) msg.obj;
				register.webView.loadUrl("javascript:checkPhoneNo('"+jsText(phoneNo)+"');");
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
						// Each item needs eight fields. The amount is integer-divided by 100, so
						// "2550" becomes 25.
						hb.append("['"+jsText(hbItem[0])+"','"+(Long.parseLong(hbItem[1])/100)+"','"+jsText(hbItem[2])+"','"+jsText(hbItem[3])+"','"+jsText(hbItem[4])+"','"+jsText(hbItem[5])+"','"+jsText(register.app.formatValue(hbItem[6]))+"','"+jsText(hbItem[7])+"']");
					}
					// An empty list never opened "[", so "[]" is sent instead.
					if (hbSendList.size() > 0)
					{
						hb.append("]");
					}
					else
					{
						hb.append("[]");
					}
					Log.v("hbl", ">>"+hb.toString());
					register.webView.loadUrl("javascript:hbQuery("+hb.toString()+");");
				}
				catch (Exception e)
				{
					register.webView.loadUrl("javascript:showToast('发生错误',true,true);setTimeout(function(){hideToast();},2000);");
				}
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

	private final Register register;
}
