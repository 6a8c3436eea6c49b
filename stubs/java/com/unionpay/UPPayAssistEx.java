package com.unionpay;

import android.app.Activity;
import android.content.Intent;

/**
 * Billing stand-in for the UnionPay payment plug-in: starts its pay screen for the order number
 * (tn) and the caller gets the "pay_result" back in onActivityResult. No payment is made.
 */
public class UPPayAssistEx {
	public static final int REQUEST_CODE = 10;

	public static int startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvider,
			String tn, String mode) {
		Intent intent = new Intent(activity, payActivity);
		intent.putExtra("tn", tn);
		intent.putExtra("mode", mode);
		activity.startActivityForResult(intent, REQUEST_CODE);
		return 0;
	}
}
