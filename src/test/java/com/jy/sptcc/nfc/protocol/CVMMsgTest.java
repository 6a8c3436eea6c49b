/*
 * Each message is filled through head, reqBody and reqPI with setBytes, then getReq builds the
 * frame. For the network tests, send Base64-encodes that frame, posts it through ReportClient and
 * hands the decoded reply to setRsp, after which the rspBody getters read the fields. CardHost's
 * users and reports are static, so they persist from test to test. The other tests need no host:
 * they check the frame's header fields, its CRC, fixed fields and a hand-built reply.
 */
package com.jy.sptcc.nfc.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.jy.sptcc.nfc.codec.Base64Decoder;
import com.jy.sptcc.nfc.codec.HttpClient2;
import com.jy.sptcc.nfc.codec.ReportClient;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.zip.CRC32;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.CardHost;

/**
 * The card-host messages as CvmQueryTask (2323) and CvmRequestThread (2325) build
 * and send them, answered by the card-host stand-in; and the frame rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class CVMMsgTest {
    /**
     * Eleven digits; the request body carries it from byte 18, as the frame test checks.
     */
    private static final String PHONE = "13800138000";

    /**
     * CardHost.start builds its server only on the first call, so every test reuses one host and
     * its stored data.
     */
    @Before
    public void startCardHost() throws Exception {
        CardHost.start();
    }

    /**
     * Element 0 is the HTTP status as text (the report test expects "200"); element 1 is the
     * Base64 reply body.
     */
    private static String[] send(CVMMsg msg) throws Exception {
        String[] rsp = ReportClient.sendReport(HttpClient2.encode(msg.getReq()));
        // The rspBody getters are read only after this call.
        msg.setRsp(Base64Decoder.base64Decode(rsp[1]));
        return rsp;
    }

    /** The user info comes back from what the host stored for the phone number. */
    @Test
    public void userInfoQueryIsAnsweredFromTheStoredUser() throws Exception {
        // The values are in getInfo order, and each fits the width the host writes it at: the
        // address takes 19 of its 100 GBK bytes, the name 4 of 20.
        String[] user = {"u1001", "1", "310101199001011234", "a@example.cn", "上海市人民大道200号", "200003", "张三"};
        // The host looks the user up when the request arrives, so the user is stored before
        // sending.
        CardHost.users.put(PHONE, user);
        CVMMsg2323 msg = new CVMMsg2323();
        msg.head.setBytes("2323", "000012345678");
        msg.reqBody.setBytes(PHONE);
        msg.reqPI.setBytes(PHONE);
        send(msg);
        // The host answers "00" only when it holds a user for the phone, else "01".
        assertEquals("00", msg.rspBody.getResponseCode());
        assertArrayEquals(user, msg.rspBody.getInfo());
    }

    /** The share report reaches the host, which answers "00". */
    @Test
    public void shareReportIsRecordedAndAnswered() throws Exception {
        CVMMsg2325 msg = new CVMMsg2325();
        msg.head.setBytes("2325", "000012345678");
        msg.reqBody.setBytes(PHONE, "02", "1", "2");
        msg.reqPI.setBytes(PHONE);
        // The host answers 200 only for a frame whose lengths and CRC check out; a bad frame gets
        // 400.
        assertEquals("200", send(msg)[0]);
        assertEquals("00", msg.rspBody.getResponseCode());
        // Reports collect across tests, so the newest entry is this test's; the host trims padding
        // from each field it reads.
        assertArrayEquals(new String[]{PHONE, "02", "1", "2"}, CardHost.reports.get(CardHost.reports.size() - 1));
    }

    /** RecordLen (bytes 0 and 9) is the body length + 112, MacCode (108) the body's CRC32 in hex. */
    @Test
    public void requestFrameHasLengthAndCrcOfItsBody() {
        CVMMsg2325 msg = new CVMMsg2325();
        msg.head.setBytes("2325", "000012345678");
        msg.reqBody.setBytes(PHONE, "02", "1", "2");
        msg.reqPI.setBytes(PHONE);
        // getReq alone builds the frame; nothing is sent.
        byte[] frame = msg.getReq();
        // The header is 116 bytes; everything after it counts as the body for RecordLen and the
        // CRC.
        byte[] body = Arrays.copyOfRange(frame, 116, frame.length);
        // 102 + 105 = 207 bytes, so RecordLen is 207 + 112 = 319, written as "0319".
        assertEquals(102 + 105, body.length);
        assertEquals("0319", new String(frame, 0, 4));
        // The host rejects a frame whose two RecordLen copies differ.
        assertEquals("0319", new String(frame, 9, 4));
        assertEquals("2325", new String(frame, 4, 4));
        CRC32 crc = new CRC32();
        crc.update(body);
        // Eight uppercase hex digits; the host compares them ignoring case.
        assertEquals(String.format("%08X", crc.getValue()), new String(frame, 108, 8));
        assertEquals(PHONE, new String(body, 18, 11));
    }

    /** The 2310 and 2328 load confirmations carry their two 16-byte random fields as ASCII zeros, as 2309 does. */
    @Test
    public void confirmRandomFieldsAreAsciiZeros() {
        CVMMsg2310.CVMMsgReq req2310 = new CVMMsg2310().reqBody;
        // Neither argument list holds the random fields; setBytes fills them itself.
        req2310.setBytes("20240102030405", "1234567890", "01", "000001", "1000", "2000", "0", "20301231", "2000",
                "00000000", "0", "20240102000007");
        CVMMsg2328.CVMMsgReq req2328 = new CVMMsg2328().reqBody;
        req2328.setBytes("20240102030405", "1234567890", "01", "000001", "1000", "2000", "3000", "0", "20301231",
                "2000", "00000000", "0", "20240102000007");
        // Two 16-byte fields, 32 characters.
        String zeros = "0".repeat(32);
        // The fields hold the character '0', not zero bytes.
        assertEquals(zeros, new String(req2310.KeyRandom) + new String(req2310.LineRandom));
        assertEquals(zeros, new String(req2328.KeyRandom) + new String(req2328.LineRandom));
    }

    /** The 2321 request's TxnDateTime is on the 24-hour clock: at 14:xx local time its hour reads 14. */
    @Test
    public void txnDateTimeIsOnTheTwentyFourHourClock() {
        // The default zone is global to the JVM, so it is restored in finally, where later tests
        // can't be affected even if the assertion fails.
        TimeZone zone = TimeZone.getDefault();
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The offset lands in -9..+14, which puts local time at 14:xx: UTC hour 3 gives (11 + 33)
        // % 24 - 9 = +11, UTC hour 20 gives (-6 + 33) % 24 - 9 = -6. Adding 33 keeps the sum
        // non-negative for any hour. Hour 14 reads 02 on a 12-hour clock, so a wrong format shows.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", (14 - utcHour + 33) % 24 - 9)));
        try {
            CVMMsg2321 msg = new CVMMsg2321();
            msg.reqBody.setBytes("1234567890", "01", "2000", "0", "0", "0001");
            String hour = new SimpleDateFormat("yyyyMMddHH").format(new Date());
            // Only yyyyMMddHH is compared, so differing minutes and seconds don't matter.
            assertEquals(hour, new String(msg.reqBody.TxnDateTime, 0, 10));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** A 2327 reply parsed back: code, card, the hex reload key as bytes, sequence and time. */
    @Test
    public void responseFrameIsParsedIntoItsFields() {
        StringBuilder s = new StringBuilder();
        // The header content is not checked here: its 116 bytes only place the body where the
        // parser reads it.
        for (int i = 0; i < 116; i++) {
            s.append('0');
        }
        // Response code 2, alias card 20 (16 characters and 4 spaces), reload key 96 (hex padded
        // with spaces), apply sequence 14, ETC time 14.
        s.append("00").append("1234567890abcdef    ").append(String.format("%-96s", "A1B2C3D4"));
        s.append("20240102000007").append("20240102030405");
        CVMMsg2327 msg = new CVMMsg2327();
        // This is the same encode and decode round trip send uses, so setRsp gets the bytes just
        // as from the host.
        msg.setRsp(Base64Decoder.base64Decode(HttpClient2.encode(s.toString().getBytes())));
        assertEquals("00", msg.rspBody.getResponseCode());
        // trim removes the four padding spaces of the 20-byte field.
        assertEquals("1234567890abcdef", msg.rspBody.getAliasCardNo().trim());
        // The eight hex characters become four bytes; the padding spaces after them add none.
        assertArrayEquals(new byte[]{(byte) 0xA1, (byte) 0xB2, (byte) 0xC3, (byte) 0xD4}, msg.rspBody.getReloadKey());
        assertEquals("20240102000007", msg.rspBody.getApplySequence());
        assertEquals("20240102030405", msg.rspBody.getETCTime());
    }
}
