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
     * Job 25: a load over a tag runs on the card's replies and returns the load's code: here the card
     * refuses the PIN check, which ends the load before anything is sent to the card host.
     */
    @Test
    public void rechargeOverTagReturnsLoadCode() {
        CardShadow.script.clear();
        CardShadow.script.put("00A4", "9000");
        CardShadow.script.put("805C", "000003E89000");
        CardShadow.script.put("00B095", CardShadow.FILE_0015);
        CardShadow.script.put("0020", "6983");
        String[] result = CardTransaction.recharge(CardShadow.tagIntent(), "amt=10", "10.00", "000000000000000",
                "111111", "00000001", "13900000000", "20261215000000001", "0001", "1");
        assertArrayEquals(new String[] {"4002", "6983]", ""}, result);
    }
}
