/*
 * Names the backend's services and holds each one's path. A caller takes getUrl(), appends its own
 * query string such as "?phone=...", hands the result to MessageClient.request and then splits the
 * reply in the format the constant's comment gives. The enum itself builds no URLs and checks no
 * replies.
 */
package com.cyrovo.sptcc.constant;

/**
 * The app backend's services: each a path relative to {@code HttpMethod.host}, requested through
 * {@code MessageClient}.
 */
public enum MessageType {
	/** Signs in a Consume session (;jsessionid=...?key=OrderSign): "success". */
	LOGIN("login"),
	/** The order of a Consume session (;jsessionid=...): its fields joined by '&'. */
	OD("order"),
	/** A new order: "tn&posid&orderNo". */
	TN("tn"),
	/** An order's state: "0000" while unpaid, "9000" once paid. */
	TN_CK("tnCheck"),
	/** SMS code: flag 0 sends one, flag 1 checks it, flag 2 stores the user's details. */
	SMS("sms"),
	/** A card-password (voucher) payment: a JSON object with Status ("00" when paid), QCAMT and ID. */
	CARD_PW("cardPw"),
	/** The phone's coupons: rows of 8 comma fields (id, amount in cents, ..., status "01" usable, ...), '&' between rows. */
	HB("hb"),
	/** The phone's journal: rows of 11 comma fields, '&' between rows. */
	JNL("jnl"),
	/** The newest message's time. */
	TIMER("msgTimer"),
	/** The newest message: "title|content". */
	NEW("msgNew");

	/**
	 * The relative path alone; any query string is added by the caller.
	 */
	private final String url;

	MessageType(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
