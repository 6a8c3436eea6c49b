package com.jy.sptcc.nfc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CardShadow.class)
public class NfcTagRunnerTest {
    /** Job 16: a tag is read into the card's info and its ten log rows. */
    @Test
    public void tagReadGivesInfoAndLog() {
        CardShadow.jtkCard();
        String[] nfc = NfcTagRunner.runOnTag(CardShadow.tagIntent());
        assertEquals(CardShadow.JTK_INFO, nfc[0]);
        assertEquals(CardShadow.JTK_LOG_ROW.repeat(10), nfc[1]);
    }

    /** A card that refuses its selects: the jtk read gives "" (NFCpage asks for the card again), the htk read 1000. */
    @Test
    public void failedSelectGivesReaderError() {
        CardShadow.script.clear();
        CardShadow.script.put("00A4", "6A82");
        assertArrayEquals(new String[] {"", ""}, NfcTagRunner.runOnTag(CardShadow.tagIntent()));
        assertEquals("1000", NfcTagRunner.runOnTagAlt(CardShadow.tagIntent())[0]);
    }

    /** The converters' rule: a displayed card number is the check digit and the inner number's pairs reversed. */
    @Test
    public void cardNumberCodec() {
        assertEquals("54523010000", CardIdTransfer.InnerIdToOuterId("0000012345"));
        assertEquals("0000012345", CardIdTransfer.OuterIdToInnerId("54523010000"));
    }
}
