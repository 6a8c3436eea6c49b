/*
 * Runs MsgService under Robolectric against a Backend that each test starts fresh. A message added
 * there must become a notification that opens Sptcc. A boot broadcast must start the service, and
 * a timer already at the newest message must fetch nothing. The service posts its notification
 * asynchronously, so the first test polls and idles the main looper until one appears.
 */
package com.cyrovo.sptcc.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class MsgServiceTest {
	@Before
	public void startBackend() throws Exception {
		Backend.start();
	}

	/** A new message on the backend becomes a notification that opens Sptcc; its time is kept. */
	@Test
	public void newMessagePostsNotificationOpeningSptcc() throws Exception {
		// addMessage returns the message's time, which the service must keep as its MsgTimer
		// setting.
		long time = Backend.addMessage("title", "content");
		ServiceController<MsgService> service = Robolectric.buildService(MsgService.class).create().startCommand(0, 1);
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Runs up to 100 rounds of 50 ms, about 5 s in all; idling the main looper lets work the
		// service posted there run.
		for (int i = 0; i < 100 && shadowOf(manager).getAllNotifications().isEmpty(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(Sptcc.class.getName(), opened.getComponent().getClassName());
		assertEquals(String.valueOf(time), service.get().app.getSetting("MsgTimer"));
		service.destroy();
	}

	/** BOOT_COMPLETED reaches BootReceiver through the manifest, which starts MsgService. */
	@Test
	public void bootStartsMsgService() {
		// Idling the main looper afterwards delivers the broadcast to the receiver the manifest
		// registers.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(MsgService.class.getName(), started.getComponent().getClassName());
	}

	/** A timer no newer than the last one seen fetches no message. */
	@Test
	public void oldTimerFetchesNothing() throws Exception {
		MsgService service = Robolectric.buildService(MsgService.class).create().get();
		// The timer equals the newest message's time, so a timer equal to the last one seen counts
		// as not newer and yields null.
		service.lastTimer = String.valueOf(Backend.addMessage("title", "content"));
		assertNull(service.fetchNewMessage());
	}
}
