/*
 * Runs CardTransaction's recharge and queryCardInfo over a mock tag answered by CardShadow's
 * script, and checks the code arrays they return when a card step is refused. Each test rebuilds
 * the script, so the job stops at the first refused or unscripted command it reaches; unscripted
 * commands get 6D00.
 */
package com.jy.sptcc.nfc;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CardShadow.class)
public class CardTransactionTest {
    /**
     * A load over a tag runs on the card's replies and returns the load's code: here the card
     * refuses the PIN check, which ends the load before anything is sent to the card host.
     */
    @Test
    public void rechargeOverTagReturnsLoadCode() {
        loadableCard("6983");
        // The PIN reply 6983 comes back in the second element with a trailing "]", and the third
        // element is empty.
        assertArrayEquals(new String[] {"4002", "6983]", ""}, recharge("amt=10", "10.00"));
    }

    /** A card that answers the load's selects and reads, its PIN check (0020) answered pinReply. */
    private static void loadableCard(String pinReply) {
        CardShadow.script.clear();
        CardShadow.script.put("00A4", "9000");
        CardShadow.script.put("805C", "000003E89000");
        CardShadow.script.put("00B095", CardShadow.FILE_0015);
        CardShadow.script.put("0020", pinReply);
    }

    /** The load over a tag, for the order data and amount given. */
    private static String[] recharge(String orderData, String amount) {
        // Fixed values for the remaining arguments; only the order data and amount change between
        // tests.
        return CardTransaction.recharge(CardShadow.tagIntent(), orderData, amount, "000000000000000",
                "111111", "00000001", "13900000000", "20261215000000001", "0001", "1");
    }

    /**
     * A card step refused ends the job with its code: the balance read ends the load (4000), the
     * internal authentication ends the journal check of an entry (2000) before the card host is asked.
     */
    @Test
    public void refusedCardStepEndsWithItsCode() {
        CardShadow.script.clear();
        CardShadow.script.put("00A4", "9000");
        // File 0015 is cut to ten zero bytes, and 805C is not scripted, so the balance read gets
        // 6D00.
        CardShadow.script.put("00B095", "00000000000000000000" + "9000");
        CardShadow.script.put("0020", "6983");
        assertArrayEquals(new String[] {"4000", "", ""}, recharge("amt=10", "10.00"));
        // Putting 0020 again replaces its reply but keeps its place in the script's order.
        CardShadow.script.put("0020", "9000");
        CardShadow.script.put("8050", "00000000000000000000000000000000" + "9000");
        CardShadow.script.put("805A", "6985");
        assertArrayEquals(new String[] {"2000", "", ""}, CardTransaction.queryCardInfo(CardShadow.tagIntent(),
                "1", "1000", "000000000001", "0", "0", "02"));
    }

    /** The load's amount goes to the card in cents, rounded: 0.29 is 29 (1D), not 28. */
    @Test
    public void loadAmountIsRoundedToCents() {
        loadableCard("9000");
        // The key ends in the amount's byte 1D, that is 0.29 times 100 = 29; a truncated 28 (1C)
        // would miss this key and get 6D00, so the expected 6985 would not come back.
        CardShadow.script.put("805000020B010000001D", "6985");
        assertArrayEquals(new String[] {"4004", "6985]"}, recharge("amt=0.29", "0.29"));
    }
}
