package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import com.cyrovo.sptcc.constant.MessageType;
import com.cyrovo.sptcc.constant.TxCode;
import com.cyrovo.sptcc.cordova.HttpMethod;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stands in for the app's backend, a sign-in and billing host that can't be had: a plain HTTP
 * server on a loopback port that answers each {@link MessageType} path in the format its caller
 * parses (GBK text; 404 for what it does not hold), from what it was sent and what it stored: SMS
 * codes and registered users, orders (TN) and their state (TN_CK), the journal of the paid orders
 * of a phone (JNL), the newest message (TIMER, NEW), Consume sessions (OD, LOGIN), card-password
 * payments (CARD_PW) and coupons (HB). Orders stay unpaid until a test's own {@link #markPaid}; card
 * passwords and coupons exist only once a test's own {@link #addCardPassword} or {@link #addCoupon}
 * issued them. {@link #start} points {@code HttpMethod.host} at it.
 */
public final class Backend {
	/** The terminal id the backend gives with each order. */
	static final String POS_ID = "00000001";

	private static HttpServer server;
	private static final SecureRandom random = new SecureRandom();
	private static final Map<String, String> smsCodes = new HashMap<>();
	/** The details stored by SMS flag 2, by phone number. */
	static final Map<String, Map<String, String>> users = new HashMap<>();
	private static final Map<String, Map<String, String>> orders = new LinkedHashMap<>();
	private static final Map<String, String[]> sessions = new HashMap<>();
	/** Unused card passwords: amount (yuan) and id. */
	private static final Map<String, String[]> cardPasswords = new HashMap<>();
	/** Coupons by phone number, each its 8 fields. */
	private static final Map<String, java.util.List<String[]>> coupons = new HashMap<>();
	private static long messageTime;
	private static String message = "";
	private static int sequence;

	/** Starts the server once, on an ephemeral loopback port, and points HttpMethod.host at it. */
	public static synchronized void start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", Backend::handle);
			server.start();
		}
		HttpMethod.host = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** The payment host's word that an order is paid. */
	public static synchronized void markPaid(String orderNo) {
		orders.get(orderNo).put("paid", "true");
		CardHost.paidOrders.add(orderNo);
		Map<String, String> order = orders.get(orderNo);
		CardHost.orders.put(orderNo, new String[] {order.get("time"), order.get("cardno"), order.get("amt")});
	}

	/** Issues a card password worth the amount (yuan); returns its id. */
	public static synchronized String addCardPassword(String password, String amount) {
		String id = String.format("%010d", ++sequence);
		cardPasswords.put(password, new String[] {amount, id});
		return id;
	}

	/** Gives the phone a coupon: id (10 digits), amount in cents, name, valid until (yyyyMMdd); usable (status 01). */
	public static synchronized void addCoupon(String phoneNo, String id, String cents, String name, String until) {
		coupons.computeIfAbsent(phoneNo, k -> new java.util.ArrayList<>())
				.add(new String[] {id, cents, "HB", "01", name, "00", until, name});
	}

	/** Posts a message; returns its time. */
	public static synchronized long addMessage(String title, String content) {
		messageTime = Math.max(System.currentTimeMillis(), messageTime + 1);
		message = title + "|" + content;
		return messageTime;
	}

	/** Opens a Consume session holding an order's fields; returns its id. */
	public static synchronized String openSession(String... order) {
		String id = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
		sessions.put(id, order);
		return id;
	}

	/** The SMS code last sent to a phone. */
	public static synchronized String smsCode(String phoneNo) {
		return smsCodes.get(phoneNo);
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getRawPath().substring(1);
		String session = null;
		int at = path.indexOf(";jsessionid=");
		if (at >= 0) {
			session = path.substring(at + ";jsessionid=".length());
			path = path.substring(0, at);
		}
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		String reply;
		synchronized (Backend.class) {
			reply = answer(path, session, query);
		}
		byte[] body = reply == null ? new byte[0] : reply.getBytes("GBK");
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=GBK");
		exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static String answer(String path, String session, Map<String, String> q) {
		for (MessageType type : MessageType.values()) {
			if (!type.getUrl().equals(path)) {
				continue;
			}
			switch (type) {
			case SMS:
				return sms(q);
			case TN:
				return newOrder(q);
			case TN_CK:
				Map<String, String> order = orders.get(q.get("on"));
				return order == null ? null : order.containsKey("paid") ? "9000" : "0000";
			case JNL:
				return journal(q.get("phoneNo"));
			case TIMER:
				return String.valueOf(messageTime);
			case NEW:
				return message;
			case OD:
				return sessions.containsKey(session) ? String.join("&", sessions.get(session)) : null;
			case CARD_PW: {
				String[] pw = cardPasswords.remove(q.get("pw"));
				return pw == null ? "{\"Status\":\"01\"}" : "{\"Status\":\"00\",\"QCAMT\":\"" + pw[0] + "\",\"ID\":\"" + pw[1] + "\"}";
			}
			case HB: {
				StringBuilder rows = new StringBuilder();
				for (String[] c : coupons.getOrDefault(q.get("phone"), new java.util.ArrayList<>())) {
					rows.append(rows.length() == 0 ? "" : "&").append(String.join(",", c));
				}
				return rows.toString();
			}
			case LOGIN:
				return sessions.containsKey(session) && "OrderSign".equals(q.get("key")) ? "success" : "error";
			}
		}
		return null;
	}

	/**
	 * flag 0 sends a code; flag 1 checks it ("registered" once details are stored); flag 2 stores the details.
	 * A wrong or missing code is "wrongcode": its callers read "error" as a failed operation.
	 */
	private static String sms(Map<String, String> q) {
		String phoneNo = q.get("phoneNo");
		if ("0".equals(q.get("flag"))) {
			smsCodes.put(phoneNo, String.format("%06d", random.nextInt(1000000)));
			return "success";
		}
		if (smsCodes.get(phoneNo) == null || !smsCodes.get(phoneNo).equals(q.get("sms"))) {
			return "wrongcode";
		}
		if ("2".equals(q.get("flag"))) {
			users.put(phoneNo, q);
			CardHost.users.put(phoneNo, new String[] {q.get("userid"), q.get("sex"), q.get("cardId"), q.get("email"),
					q.get("addr"), q.get("zipcode"), q.get("name")});
			return "success";
		}
		return users.containsKey(phoneNo) ? "registered" : "success";
	}

	/** Stores the order as sent; answers "tn&posid&orderNo". */
	private static String newOrder(Map<String, String> q) {
		String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		String orderNo = time + String.format("%04d", ++sequence);
		q.put("time", time);
		q.put("orderNo", orderNo);
		q.put("tn", time + String.format("%07d", sequence));
		orders.put(orderNo, q);
		return q.get("tn") + "&" + POS_ID + "&" + orderNo;
	}

	/**
	 * The phone's paid orders as journal rows: time, cardNo, type, amt, tac, orderNo, txcode, txinfo
	 * (the tn), hbamt, fapiao, rsvd. An order is a load of type 0001 on a jtk card, not yet written
	 * to the card (tac 0), with no invoice (fapiao 0).
	 */
	private static String journal(String phoneNo) {
		StringBuilder rows = new StringBuilder();
		for (Map<String, String> o : orders.values()) {
			if (o.containsKey("paid") && Objects.equals(o.get("phone"), phoneNo)) {
				rows.append(rows.length() == 0 ? "" : "&").append(String.join(",", o.get("time"), o.get("cardno"), "0001",
						o.get("amt"), "0", o.get("orderNo"), TxCode.PAY_OK.code(), o.get("tn"), o.get("hbamt"), "0", "jtk"));
			}
		}
		return rows.toString();
	}
}
