package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Billing stand-in for the UnionPay pay screen: it answers unpaid ("cancel") at once. Only a
 * test's own call of {@link #answerPaid} makes the next payment answer "success".
 */
public class PayActivity extends Activity {
	private static boolean paid;

	public static void answerPaid(boolean value) {
		paid = value;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK, new Intent().putExtra("pay_result", paid ? "success" : "cancel"));
		paid = false;
		finish();
	}
}
