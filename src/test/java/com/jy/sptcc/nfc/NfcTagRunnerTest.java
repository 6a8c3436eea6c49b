/*
 * Tests the card reads over NFC tags in NfcTagRunner with CardShadow's script, the card-number
 * converters in CardIdTransfer, and the Bluetooth reader classes over Robolectric sockets. The
 * Bluetooth tests connect a shadow socket, hand it to a BtMessageHandler, and then either feed
 * reader frames into the socket themselves or let CardShadow.playReader answer the frames the
 * reader sends.
 */
package com.jy.sptcc.nfc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;

import com.jy.sptcc.nfc.apdu.ApduBuilder;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CardShadow.class)
public class NfcTagRunnerTest {
    /** A tag is read into the card's info and its ten log rows. */
    @Test
    public void tagReadGivesInfoAndLog() {
        CardShadow.jtkCard();
        // Returns {info, log}; jtkCard answers every log read with the same record, so the log is
        // one row repeated ten times.
        String[] nfc = NfcTagRunner.runOnTag(CardShadow.tagIntent());
        assertEquals(CardShadow.JTK_INFO, nfc[0]);
        assertEquals(CardShadow.JTK_LOG_ROW.repeat(10), nfc[1]);
    }

    /** A card that refuses its selects: the jtk read gives "" (NFCpage asks for the card again), the htk read 1000. */
    @Test
    public void failedSelectGivesReaderError() {
        CardShadow.script.clear();
        // The key 00A4 matches every select command, so every select is refused.
        CardShadow.script.put("00A4", "6A82");
        assertArrayEquals(new String[] {"", ""}, NfcTagRunner.runOnTag(CardShadow.tagIntent()));
        assertEquals("1000", NfcTagRunner.runOnTagAlt(CardShadow.tagIntent())[0]);
    }

    /** The converters' rule: a displayed card number is the check digit and the inner number's pairs reversed. */
    @Test
    public void cardNumberCodec() {
        // Trace: the inner number 0000012345 splits into 00 00 01 23 45, reversed to 4523010000,
        // and with the check digit 5 in front gives 54523010000.
        assertEquals("54523010000", CardIdTransfer.InnerIdToOuterId("0000012345"));
        assertEquals("0000012345", CardIdTransfer.OuterIdToInnerId("54523010000"));
        assertTrue(CardIdTransfer.isRightCardId("54523010000"));
        // A four-character id and an eleven-character one ending in a letter are both refused.
        assertFalse(CardIdTransfer.isRightCardId("0123"));
        assertFalse(CardIdTransfer.isRightCardId("0123456789a"));
    }

    private static BluetoothDevice device() {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:88");
    }

    /** A connect thread made for a device connects to it and leaves the reader connected (state 3). */
    @Test
    public void connectThreadConnectsTheReader() {
        BtMessageHandler reader = new BtMessageHandler(new Handler(Looper.getMainLooper()));
        // run() is called on the test thread, so the connect has finished when it returns.
        new ConnectThread(reader, device()).run();
        assertEquals(3, reader.getState());
    }

    /** A reader frame whose length byte is 0x80 (133 bytes, in two parts) is read whole, by read() and run(). */
    @Test
    public void longReaderFrameIsReadWhole() throws Exception {
        List<Integer> frames = new ArrayList<>();
        // Records arg1 of each message 2 the reader sends, which the assert expects to be the
        // frame's length; for other codes the callback returns false.
        BtMessageHandler reader = new BtMessageHandler(new Handler(Looper.getMainLooper(),
                m -> m.what == 2 && frames.add(m.arg1)));
        BluetoothSocket socket = device().createRfcommSocketToServiceRecord(UUID.randomUUID());
        socket.connect();
        reader.connected(socket, device());
        feedLongFrame(shadowOf(socket).getInputStreamFeeder(), false);
        // read() returns only once the second part has come in 200 ms later, so index 132 holds
        // the end byte 03 only if the whole frame was read.
        assertEquals(0x03, reader.read()[132]);
        feedLongFrame(shadowOf(socket).getInputStreamFeeder(), true);
        // run() on the test thread returns when the feeder closes the stream; its message is
        // delivered when the looper is idled.
        new ConnectedThread(reader, socket).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(133), frames);
    }

    /** Writes 02 00 80 now and the other 130 bytes (ending in 03) 200 ms later, then closes if asked. */
    private static void feedLongFrame(OutputStream out, boolean close) throws IOException {
        // Three header bytes, a length of 0x0080 = 128, then LRC and end byte: 3 + 128 + 2 = 133.
        byte[] frame = new byte[133];
        frame[0] = 0x02;
        frame[2] = (byte) 0x80;
        frame[132] = 0x03;
        // The split after three bytes means a single stream read gets only the header, so the
        // frame is whole only if the reader keeps reading.
        out.write(frame, 0, 3);
        out.flush();
        new Thread(() -> {
            try {
                Thread.sleep(200);
                out.write(frame, 3, 130);
                out.flush();
                if (close) {
                    // Closing ends the stream, which lets ConnectedThread.run() return; the read()
                    // call alone does not need it.
                    out.close();
                }
            } catch (IOException | InterruptedException e) {
                // the test fails on the frame
            }
        }).start();
    }

    /** The Bluetooth reader's city read: a card that refuses file 21 after its application select gives null. */
    @Test
    public void refusedFile21GivesNoCardInfo() throws Exception {
        CardShadow.script.clear();
        CardShadow.script.put("00A40402", "9000");
        // Only the application select and the read of file 21 (00B095) are scripted, and that read
        // is refused with 6A82.
        CardShadow.script.put("00B095", "6A82");
        BtMessageHandler reader = new BtMessageHandler(new Handler(Looper.getMainLooper()));
        BluetoothSocket socket = device().createRfcommSocketToServiceRecord(UUID.randomUUID());
        socket.connect();
        reader.connected(socket, device());
        CardShadow.playReader(socket);
        assertNull(new ApduBuilder(reader).readCardInfo());
        reader.stop();
    }
}
