/*
 * Holds the flags shared with PollingThread: start launches a thread that polls the static reader,
 * and stop clears running so that loop ends at its next check.
 */
package com.jy.sptcc.nfc.bluebooth;

import android.os.Handler;

import com.jy.sptcc.nfc.BtMessageHandler;

/**
 * IC卡轮询
 */
public final class CardPoller {
  volatile boolean     running       = true;
  boolean              cardChanged   = false;
  volatile boolean     pollingActive = false;
  /**
   * Static, so all pollers share it; while it is null the loop only sleeps.
   */
  public static BtMessageHandler reader        = null;

  public static void closeReader() {
  	if (reader != null) {
  		reader.stop();
  	}
  }

  public final boolean start(Handler handler ) {
    new PollingThread(this, handler).start();
    return true;
  }

  public final void stop() {
    this.running = false;
  }
}
