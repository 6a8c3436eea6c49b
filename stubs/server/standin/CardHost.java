package standin;

import com.jy.sptcc.nfc.codec.ReportClient;
import com.jy.sptcc.nfc.protocol.CVMMsg;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.CRC32;

/**
 * Stand-in for the card host (the billing and sign-in host behind ReportClient), which can't be
 * had here. Loopback only. It takes the CVMMsg request frame that ReportClient posts (Base64
 * text), checks its two length fields and its CRC (MacCode), and answers in the frame layout the
 * messages' setRsp parsers read, from what it was sent and what it stored: 2323 user info, 2325
 * report, and the recharge journal of a card, 2317 (jtk) and 2333 (htk): its paid orders, pending
 * (not yet loaded). The load messages are not answered: CardTransaction2's emptied strings stop a
 * load before it sends one. A frame it can't accept gets HTTP 400, another code 404.
 */
public final class CardHost {
    private static final Charset GBK = Charset.forName("GBK");
    private static final int HEAD = 116;

    /** Registered users by phone number, in CVMMsg2323 getInfo order: user id, sex, id number, email, address, zip code, name. */
    public static final Map<String, String[]> users = new ConcurrentHashMap<>();
    /** Orders paid to the billing side and not yet loaded; only a test's own call adds one. */
    public static final Set<String> paidOrders = ConcurrentHashMap.newKeySet();
    /** Every 2325 report received: phone number, type, number, note. */
    public static final List<String[]> reports = new CopyOnWriteArrayList<>();
    /** Paid orders by order number, as the billing side handed them on: time, card (as ordered), amount (yuan). */
    public static final Map<String, String[]> orders = new ConcurrentHashMap<>();
    private static final AtomicLong sequence = new AtomicLong(System.currentTimeMillis() % 1000000L);
    private static HttpServer server;

    private CardHost() {
    }

    /** Starts once on a free loopback port and points ReportClient.host at it. */
    public static synchronized void start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", CardHost::handle);
            server.start();
        }
        ReportClient.host = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private static void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] out;
        try {
            byte[] frame = Base64.getMimeDecoder().decode(exchange.getRequestBody().readAllBytes());
            byte[] reply = answer(frame);
            status = reply == null ? 404 : 200;
            out = reply == null ? new byte[0] : Base64.getEncoder().encode(reply);
        } catch (RuntimeException e) {
            status = 400;
            out = new byte[0];
        }
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    /** The request header's RecordLen (twice) is the body length + 112, MacCode the CRC32 of the body in hex. */
    private static byte[] answer(byte[] frame) {
        byte[] body = Arrays.copyOfRange(frame, HEAD, frame.length);
        String len = text(frame, 0, 4);
        if (!len.equals(text(frame, 9, 4)) || Integer.parseInt(len) != body.length + CVMMsg.PRE_HEADER_LEN
                || !text(frame, 108, 8).equalsIgnoreCase(crc(body))) {
            throw new IllegalArgumentException("bad frame");
        }
        String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        // Body bytes 18..38: the phone number in 2323 and 2325, the sign-in in the journal queries.
        String phoneNo = text(body, 18, 20);
        switch (text(frame, 4, 4)) {
            case "2323": {
                String[] u = users.get(phoneNo);
                String[] v = u != null ? u : new String[7];
                return reply(frame, a(u != null ? "00" : "01", 2), a(u != null ? "" : "用户未注册", 40), n(now.substring(0, 8), 8),
                        n(seq(12), 12), a(v[0], 20), a(v[1], 1), a(null, 1), a(v[2], 20), a(v[3], 40), a(v[4], 100),
                        a(null, 20), a(v[5], 6), a(v[6], 20), a(null, 20), a(null, 60), a(null, 60), a(null, 40));
            }
            case "2325":
                reports.add(new String[]{phoneNo, text(body, 38, 2), text(body, 40, 2), text(body, 42, 60)});
                return reply(frame, a("00", 2), a(null, 40), n(now.substring(0, 8), 8), n(seq(12), 12));
            case "2317":
            case "2333":
                return journal(frame, text(body, 38, 20), "0".equals(phoneNo) || phoneNo.isEmpty(), text(frame, 4, 4).equals("2333"));
            default:
                return null;
        }
    }

    /**
     * The card's paid orders, newest five: time, card, type 0001 and payment 0001, amount in cents,
     * host sequence, then "otaCode,0,tac,orderNo,pending" (otaCode: the htk card, or ten '0' and the
     * jtk card as ordered; pending 1 until the load is applied for). A phone not signed in ("0") is refused.
     */
    private static byte[] journal(byte[] frame, String query, boolean refused, boolean htk) {
        List<byte[]> rows = new java.util.ArrayList<>();
        for (Map.Entry<String, String[]> o : new java.util.TreeMap<>(orders).descendingMap().entrySet()) {
            String[] v = o.getValue();
            String card = htk ? v[1] : com.jy.sptcc.nfc.CardIdTransfer.InnerIdToOuterId(v[1]);
            if (!refused && rows.size() < 5 && card.replaceFirst("^0+", "").equals(query.replaceFirst("^0+", ""))) {
                String cents = String.valueOf(Math.round(Double.parseDouble(v[2]) * 100));
                String head = v[0] + String.format("%-14s", card) + "00010001" + new String(n(cents, 12), GBK) + seq(12);
                String ota = htk ? v[1] : "0000000000" + v[1];
                String tail = "," + o.getKey() + "," + (paidOrders.contains(o.getKey()) ? 1 : 0);
                // The TAC field (none yet) takes the room left, so that the entry fills its 60 characters.
                rows.add(a(head + ota + ",0," + new String(n("", 57 - ota.length() - tail.length()), GBK) + tail, 120));
            }
        }
        byte[][] fields = new byte[5 + rows.size()][];
        fields[0] = a(refused ? "01" : "00", 2);
        fields[1] = a(refused ? "未登录" : "", 40);
        fields[2] = n(new SimpleDateFormat("yyyyMMdd").format(new Date()), 8);
        fields[3] = n(seq(12), 12);
        fields[4] = n(String.valueOf(rows.size()), 12);
        for (int i = 0; i < rows.size(); i++) {
            fields[5 + i] = rows.get(i);
        }
        return reply(frame, fields);
    }

    /** The request header with RequestFlag '1', RecordLen and MacCode of the reply body, then the body. */
    private static byte[] reply(byte[] request, byte[]... fields) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] f : fields) {
            out.writeBytes(f);
        }
        byte[] body = out.toByteArray();
        byte[] frame = Arrays.copyOf(Arrays.copyOf(request, HEAD), HEAD + body.length);
        byte[] len = n(String.valueOf(body.length + CVMMsg.PRE_HEADER_LEN), 4);
        System.arraycopy(len, 0, frame, 0, 4);
        System.arraycopy(len, 0, frame, 9, 4);
        frame[8] = '1';
        System.arraycopy(crc(body).getBytes(StandardCharsets.US_ASCII), 0, frame, 108, 8);
        System.arraycopy(body, 0, frame, HEAD, body.length);
        return frame;
    }

    /** Text field: GBK, left-aligned, the rest zero bytes. */
    private static byte[] a(String s, int width) {
        byte[] f = new byte[width];
        byte[] b = s == null ? new byte[0] : s.getBytes(GBK);
        System.arraycopy(b, 0, f, 0, Math.min(b.length, width));
        return f;
    }

    /** Digit field: right-aligned, the rest '0'. */
    private static byte[] n(String s, int width) {
        byte[] f = new byte[width];
        Arrays.fill(f, (byte) '0');
        byte[] b = s.getBytes(StandardCharsets.US_ASCII);
        int k = Math.min(b.length, width);
        System.arraycopy(b, b.length - k, f, width - k, k);
        return f;
    }

    private static String text(byte[] b, int offset, int length) {
        return new String(b, offset, length, GBK).replace("\0", "").trim();
    }

    private static String crc(byte[] b) {
        CRC32 crc = new CRC32();
        crc.update(b);
        return String.format("%08X", crc.getValue());
    }

    /** The next host sequence number, zero-padded to width digits. */
    private static String seq(int width) {
        return String.format("%0" + width + "d", sequence.incrementAndGet());
    }
}
