/*
 * Runs the polling loop for CardPoller. While running stays set, it sends a fixed card-ID command
 * through the shared reader once per second and compares the 4-byte UID with the last one seen.
 * Only a new UID posts message 0 to the handler; the same card again, or no card, posts nothing.
 * The loop ends on stop or when the reader state is not 3, then clears pollingActive so a later
 * start can poll.
 */
package com.jy.sptcc.nfc.bluebooth;

import android.os.Handler;
import android.os.Message;

import com.jy.sptcc.nfc.BtMessageHandler;
import com.jy.sptcc.nfc.apdu.ApduBuilder;
import com.jy.sptcc.nfc.codec.HexUtils;

/**
 * This thread polls the card reader for a contactless card once per second
 */
final class PollingThread extends Thread {
  final CardPoller owner;
  private final Handler handler;
  PollingThread(CardPoller owner, Handler handler){
	  this.owner = owner;
	  this.handler = handler;
  }
  /**
   * Polls the reader
   */
  @Override
  public final void run() {
    // Only one thread may poll per CardPoller; a second start returns at once while one is active.
    synchronized (owner) {
      if (owner.pollingActive) {
        return;
      }
      owner.pollingActive = true;
    }
    // Sets running again, so start after stop resumes polling.
    owner.running = true;
    
    byte[] cardUidCache = new byte[4];
    byte[] cardUid = new byte[4];
    
    while (owner.running) {
    	
    	if(CardPoller.reader!=null){
    	//动态检测卡号，对重复上次检测到的卡不再发送通知
       BtMessageHandler	 reader = CardPoller.reader;
      	
      // Any other state ends polling rather than skipping this round, so start must be called
      // again afterwards.
      if (reader.getState() == 3) {  
    	    
      	ApduBuilder  apduBuilder = new ApduBuilder(reader);
    	   
    	   boolean  isok=apduBuilder.readCardId(HexUtils.parseHex("020004C3390000FA03"), cardUid);
    	     
           if(isok){
        	   if (HexUtils.toHex(cardUid).equals(HexUtils.toHex(cardUidCache))) { //两次读取无变化
        		   owner.cardChanged = false;     
               } else { //两次读取有变化
            	   owner.cardChanged = true; 
            	   HexUtils.copyBytes(cardUidCache, 0, cardUid, 0, cardUidCache.length);
               }
           }else{//未找到卡
        	   // Clearing the cache makes the same card count as new when it is presented again
        	   // after removal.
        	   cardUidCache = new byte[4];
        	   owner.cardChanged = false;     
           }
      } else {
    	  // 读卡器状态不为3时停止轮询
    	  break;
      } 
     
      if (owner.cardChanged) {
    	  Message msg = new Message();
          msg.what = 0;
          handler.sendMessage(msg);
      }
    	
    	}
    	try {
			Thread.sleep(1 * 1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    }
    owner.pollingActive = false;
  }

}
