/*
 * Tests fill the static script, with jtkCard or their own puts, before any card is touched, and
 * both the NFC path (transceive) and the Bluetooth path (playReader) answer through answer, so the
 * two see the same card. The script is static, so its entries stay between tests until cleared,
 * and as a LinkedHashMap it is tried in insertion order: a short prefix put earlier wins over a
 * longer one put later, and putting an existing key again changes its reply but keeps its place.
 */
package com.jy.sptcc.nfc;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;

import com.jy.sptcc.nfc.codec.HexUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;

/**
 * Plays the card in the tests: Robolectric's IsoDep shadow answering each command from
 * {@link #script} (the first script key that the command's hex starts with; 6D00 for none), and
 * {@link #playReader} answering the Bluetooth reader's frames with the same card.
 */
@Implements(IsoDep.class)
public class CardShadow extends ShadowIsoDep {
    /** Command hex prefix to reply hex (data and status). */
    public static final Map<String, String> script = new LinkedHashMap<>();

    /** A jtk card's {info, log} as its files below give them. */
    public static final String JTK_INFO = "2014.01.02|10.00|54523010000|1|2014.01.02|0|普通卡|0.00|2000|03";
    public static final String JTK_LOG_ROW = "<div class='nfcInfoTr'><div class='td1'>20140102 08:30</div>"
            + "<div class='td2'>公交</div><div class='td3'>2.00</div><div class='td4'>10.00</div></div>";
    /** File 0015: type 03, version 1, city 2000, serial 12345, date 2014.01.02, user kind 02. */
    public static final String FILE_0015 = "0000000000000000" + "0301" + "2000" + "00000000" + "00003039"
            + "00000000" + "20140102" + "0200" + "9000";

    /** The jtk card: its applications, files 0005 and 0015, balance 10.00 and ten log records. */
    public static void jtkCard() {
        // Cleared first so keys left by an earlier test cannot match these commands before them.
        script.clear();
        script.put("00A40402", "9000");
        script.put("00B085", "0000000000000000000000000000000000000000" + "20140102" + "0000000000000000" + "9000");
        script.put("00B095", FILE_0015);
        script.put("805C", "000003E8" + "9000");
        script.put("00B2", "01000000C800E80300007DE1121E0000" + "9000");
    }

    /** An intent carrying a tag with IsoDep, as the NFC dispatch delivers it. */
    public static Intent tagIntent() {
        // A mock tag with UID bytes 1 to 4 and one technology with an empty extras bundle; the
        // card code opens it as IsoDep, whose transceive this shadow answers.
        Tag tag = Tag.createMockTag(new byte[] {1, 2, 3, 4}, new int[] {3}, new Bundle[] {new Bundle()}, 0);
        return new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
    }

    static byte[] answer(byte[] command) {
        // Upper-cased so the match does not depend on the case toHex gives, since the keys are
        // upper-case.
        String hex = HexUtils.toHex(command).toUpperCase();
        // The first key in insertion order that the command starts with wins; for example a
        // command starting 00A40402 gets jtkCard's 9000.
        for (Map.Entry<String, String> e : script.entrySet()) {
            if (hex.startsWith(e.getKey())) {
                return HexUtils.parseHex(e.getValue());
            }
        }
        return HexUtils.parseHex("6D00");
    }

    @Implementation
    @Override
    protected byte[] transceive(byte[] data) {
        return answer(data);
    }

    /**
     * Plays the Bluetooth reader on the socket: each frame (02, length, C2 B6, command, LRC, 03)
     * is answered with the card's reply in the reader's frame (02, length, two status bytes, reply,
     * LRC, 03).
     */
    public static void playReader(BluetoothSocket socket) {
        // The sink yields what the code under test writes to the socket and the feeder supplies
        // what it reads, so this thread sits at the other end of the link.
        InputStream in = shadowOf(socket).getOutputStreamSink();
        OutputStream out = shadowOf(socket).getInputStreamFeeder();
        Thread reader = new Thread(() -> {
            try {
                while (true) {
                    // Start byte and a two-byte big-endian length: 00 07 gives 7; readNBytes
                    // blocks until it has that many bytes or the stream ends.
                    byte[] head = in.readNBytes(3);
                    int length = (head[1] & 0xFF) << 8 | head[2] & 0xFF;
                    // length + 2 takes the body plus LRC and end byte; the command is the body
                    // after its first two bytes, so with length 7 the packet is 9 bytes and the
                    // command is bytes 2 to 6.
                    byte[] packet = in.readNBytes(length + 2);
                    byte[] reply = answer(Arrays.copyOfRange(packet, 2, length));
                    // Start byte, two length bytes, two status bytes, reply, LRC and end byte make
                    // reply.length + 7; the length counts status and reply, and status and LRC
                    // stay zero in the new array, so a 6-byte reply gives a 13-byte frame with
                    // length byte 8.
                    byte[] frame = new byte[reply.length + 7];
                    frame[0] = 0x02;
                    frame[2] = (byte) (reply.length + 2);
                    System.arraycopy(reply, 0, frame, 5, reply.length);
                    frame[frame.length - 1] = 0x03;
                    out.write(frame);
                    out.flush();
                }
            } catch (IOException | RuntimeException e) {
                // the socket closed
            }
        });
        // Daemon, so the endless loop never keeps the JVM alive when a test leaves the socket
        // open.
        reader.setDaemon(true);
        reader.start();
    }
}
