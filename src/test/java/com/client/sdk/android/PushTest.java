/*
 * Drives push and the notification exchange under Robolectric. A simulated GCM broadcast of type
 * NOTIFICATIONPENDING makes the SDK start a service, which runs an exchange that fetches the
 * pending notifications and posts a system notification. The tests then tap a notification button,
 * use the UI's refresh item, turn push registration off and on, and check the location an exchange
 * reports. The helpers read posted notifications through the Robolectric shadow and read the
 * device record the server keeps.
 */
package com.client.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.client.sdk.android.core.common.DonkyException;
import com.client.sdk.android.server.MessagingServer;
import com.client.sdk.android.ui.DonkyActivity;
import com.client.sdk.android.ui.R;

/** The notification exchange and push: GCM push → exchange; simple push with buttons → notification → user action. */
public class PushTest extends AppTestSupport {

	private ShadowNotificationManager notifications() {
		// The shadow lets tests count and read the notifications the app has posted, and see them
		// cleared.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** What GCM delivers when the server has notifications for the device. */
	private void push() {
		// Grants the GCM send permission before broadcasting, so a receiver guarded by that
		// permission accepts the intent.
		shadowOf(app).grantPermissions("com.google.android.c2dm.permission.SEND");
		Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE");
		gcm.putExtra("type", "NOTIFICATIONPENDING");
		app.sendBroadcast(gcm);
		// idle runs the main looper so the receiver handles the broadcast; awaitSdkCallbacks then
		// waits for the SDK's background work to settle.
		idle();
		awaitSdkCallbacks();
	}

	/**
	 * Wraps DonkyException in an AssertionError so the count can be read where checked exceptions
	 * are not allowed.
	 */
	private long unreadRichMessages() {
		try {
			return client.getUnreadRichMessagesCount();
		} catch (DonkyException e) {
			throw new AssertionError(e);
		}
	}

	private String deviceToken() {
		// The server's device record holds the registration id; the push toggle test below expects
		// it to be null while push is off.
		return server.device(client.getDeviceDetails().getDeviceId()).get("GCMRegistrationId");
	}

	@Test
	public void aPushRunsTheExchangeAndAButtonTapReachesTheServer() throws Exception {
		registerUser("fay", "Fay");
		// let the start-up exchanges end first: an exchange asked for while one runs is dropped
		assertTrue(exchange());
		server.createUser("shop", "Shop", null, null);
		server.sendSimplePush("shop", "fay", "Sale today",
				new MessagingServer.Button("Not now", "Dismiss", null), new MessagingServer.Button("Show me", "Open", null));
		// One notification waits at the server before the push, which is what lets the
		// push-triggered exchange fetch something.
		assertEquals(1, server.pendingNotifications("fay").size());

		push();
		// A push must start exactly one service, the one that runs the exchange.
		assertEquals(1, runStartedServices());
		await("the notification", () -> notifications().size() == 1);
		Notification shown = notifications().getAllNotifications().get(0);
		assertEquals("Sale today", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Each Button becomes one notification action, in the order it was passed; index 0 is the
		// dismissing "Not now" button.
		assertEquals(2, shown.actions.length);
		assertEquals("Not now", shown.actions[0].title.toString());
		// acknowledged to the server, once
		assertTrue(exchange());
		assertTrue(server.pendingNotifications("fay").isEmpty());

		// Sending the first action's PendingIntent stands in for the user tapping that button.
		shown.actions[0].actionIntent.send();
		idle();
		// The tap starts one service of its own and removes the notification.
		assertEquals(1, runStartedServices());
		assertEquals(0, notifications().size());
		// This exchange carries the PUSHUSERACTION note for the tap up to the server.
		assertTrue(exchange());
		// the tap's action reached the server as a dismissal (the push's receipt may come in the same exchange)
		List<MessagingServer.Note> received = server.clientNotifications("fay");
		assertTrue(received.stream().anyMatch(n -> "PUSHUSERACTION".equals(n.type) && n.data.contains("Not now")
				&& n.data.contains("\"Dismissed\"")));
	}

	@Test
	public void theRefreshActionRunsAnExchange() throws Exception {
		registerUser("hal", "Hal");
		assertTrue(exchange());
		server.createUser("news", "News", null, null);
		server.sendRichMessage("news", "hal", "Today's news", "<p>News</p>");
		// setup takes the activity through create, start and resume, so its options menu exists
		// before the click.
		DonkyActivity activity = Robolectric.buildActivity(DonkyActivity.class).setup().get();
		assertTrue(shadowOf(activity).clickMenuItem(R.id.dk_action_refresh));
		// The exchange is flagged as running straight after the tap, and the wait below ends when
		// the flag clears.
		assertTrue(client.isNotificationExchangeFromUIRunning());
		await("the exchange", () -> !client.isNotificationExchangeFromUIRunning());
		// The rich message sent before the refresh is now stored on the device, unread.
		assertEquals(1, unreadRichMessages());
		assertTrue(server.pendingNotifications("hal").isEmpty());
	}

	@Test
	public void pushCanBeTurnedOffAndOn() throws Exception {
		registerUser("gus", "Gus");
		await("the push registration", () -> deviceToken() != null);
		// Turning push off drops the registration at the server, so the broadcast afterwards
		// starts no service.
		client.setPushState(false);
		assertFalse(client.isPushEnabled());
		await("the push registration to go", () -> deviceToken() == null);
		push();
		assertEquals(0, runStartedServices());

		// Turning push back on registers again, and the next push starts the exchange service once
		// more.
		client.setPushState(true);
		await("the push registration", () -> deviceToken() != null);
		push();
		assertEquals(1, runStartedServices());
	}

	@Test
	public void anExchangeReportsTheDevicesLocation() throws Exception {
		// the manifest's location permissions are granted at install (target SDK 22); the device has a fix
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(64.1466);
		fix.setLongitude(-21.9426);
		fix.setTime(System.currentTimeMillis());
		// simulateLocation hands the fix to the shadowed LocationManager, which is where the SDK
		// reads the device's position.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		registerUser("ida", "Ida");
		assertTrue(exchange());
		// The server stores the location as "latitude,longitude", the two values set on the fix
		// above.
		assertEquals("64.1466,-21.9426", server.device(client.getDeviceDetails().getDeviceId()).get("CurrentLocation"));
	}
}
