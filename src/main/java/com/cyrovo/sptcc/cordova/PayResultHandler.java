/*
 * Applies a load result to the tran_jnl table and the Recharge page. Codes 8000 and 9000 record
 * success, call loadSuccess and clear the static Recharge.payParams, hbParams and nfcOrderData.
 * Codes 5000, 6000, 7000 and 7003 mark the journal LOAD_MAC, then fall through to loadError with
 * the first two reply fields. Recharge.payParams must be set before any message, because the log
 * line reads its fifth element.
 */
package com.cyrovo.sptcc.cordova;

import android.os.Handler;
import android.os.Message;

import com.cyrovo.sptcc.constant.TxCode;

final class PayResultHandler extends Handler
{
	PayResultHandler(Recharge recharge)
	{
		this.recharge = recharge;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		System.out.println(msg.what+"当前订单:["+Recharge.payParams[4]+"]");
		String[] loadArr = (String[]) msg.obj;
		switch (msg.what)
		{
			case 8000:
			case 9000:
				recharge.app.orderNo = loadArr[4];
				String loadCardNo = null;
				if ("htk".equals(recharge.app.cardCategory))
				{
					// Cards in the "htk" category take the fifth '|' field of loadArr[2], and all
					// others take the first. For "a|b|c|d|e" that gives "e" or "a".
					loadCardNo = loadArr[2].split("\\|")[4];
				}
				else
				{
					loadCardNo = loadArr[2].split("\\|")[0];
				}
				// For payParams[2] "0004", a full new row is inserted. For any other type, the row
				// keyed by payParams[4] gets the card number, the tac value loadArr[5] and
				// LOAD_OK.
				if ("0004".equals(Recharge.payParams[2]))
				{
					recharge.app.execSql("INSERT INTO tran_jnl VALUES (NULL, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
						new Object[]{MyApplication.getCurrentTime("yyyyMMddHHmmss"), recharge.app.nfcCardNo, Recharge.payParams[2], Recharge.payParams[1], "0", recharge.app.preferences.getString("phoneNo", "0"), Recharge.payParams[4], TxCode.LOAD_OK.code(), Recharge.payParams[3], Recharge.hbParams==null? "0":Recharge.hbParams[1], "0", recharge.app.cardCategory});
				}
				else
				{
					recharge.app.execSql("UPDATE tran_jnl SET cardNo=?, tac=?,txcode=? where orderNo=?", new Object[]{loadCardNo, loadArr[5], TxCode.LOAD_OK.code(), Recharge.payParams[4]});
				}
				// cardMode stops at zero, and its value after the decrement is passed as the last
				// loadSuccess argument.
				if (NFCpage.cardMode > 0) NFCpage.cardMode--;
				recharge.webView.loadUrl("javascript:loadSuccess(['"+jsText(loadCardNo)+"','"+jsText(loadArr[3])+"','"+jsText(loadArr[4])+"','"+jsText(Recharge.hbParams==null? "0":Recharge.hbParams[1])+"',"+NFCpage.cardMode+"]);");
				Recharge.payParams = null;
				Recharge.hbParams = null;
				Recharge.nfcOrderData = null;
				break;
			case 5000:
			case 6000:
			case 7000:
			case 7003:
				if (!"0004".equals(Recharge.payParams[2]))
				{
					recharge.app.execSql("UPDATE tran_jnl SET txcode=? where orderNo=?", new Object[]{TxCode.LOAD_MAC.code(), Recharge.payParams[4]});
				}
			// The failure codes reach this branch by fall-through, so they also report loadError.
			default:
				recharge.webView.loadUrl("javascript:loadError(['"+jsText(loadArr[0])+"','"+jsText(loadArr[1])+"']);");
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
