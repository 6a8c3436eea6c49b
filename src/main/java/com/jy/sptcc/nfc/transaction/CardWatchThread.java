package com.jy.sptcc.nfc.transaction;

import com.jy.sptcc.nfc.apdu.CardCommands;

/**
 * Watches the card during a load: {@link CardTransaction2#loaded} is set from its creation until the
 * load clears it or the card stops being ready, whichever comes first.
 */
final class CardWatchThread extends Thread {
    private final CardCommands cmd;

    CardWatchThread(CardCommands cmd) {
        this.cmd = cmd;
        CardTransaction2.loaded = true;
        setDaemon(true);
    }

    @Override
    public void run() {
        while (CardTransaction2.loaded) {
            if (!cmd.isReady()) {
                CardTransaction2.loaded = false;
                break;
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                break;
            }
        }
    }
}
