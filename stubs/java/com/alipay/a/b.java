package com.alipay.a;

/**
 * Billing stand-in for the Alipay payment SDK: {@link #pay} is the one call that pays, and it
 * answers unpaid (status "6001", cancelled). Only a test's own call of {@link #answerPaid} makes
 * the next payment answer "9000". a() is the status, b() the memo.
 */
public class b {
	private static boolean paid;

	private final String status;
	private final String memo;

	b(String status, String memo) {
		this.status = status;
		this.memo = memo;
	}

	public static void answerPaid(boolean value) {
		paid = value;
	}

	public static b pay(String orderInfo) {
		b result = paid ? new b("9000", orderInfo) : new b("6001", "unpaid");
		paid = false;
		return result;
	}

	public String a() {
		return status;
	}

	public String b() {
		return memo;
	}
}
