/*
 * Checks two routes by which the app can reach into the SDK. A third-party trigger with its
 * payload reaches the server as a client notification. A module subscribed to server notification
 * types receives them, and one subscribed to an event receives that event. ArchiveModule records
 * everything it receives. It takes OFFER notifications, and on RICHMSG it writes a web archive URL
 * into the stored rich messages, so the later deletion event carries that URL. The test subscribes
 * the module only after the trigger, so it sees only what follows.
 */
package com.client.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.client.sdk.android.core.DonkyModule;
import com.client.sdk.android.core.richmessage.RichMessageController;
import com.client.sdk.android.internal.DonkyController;
import com.client.sdk.android.internal.database.RichMessage;
import com.client.sdk.android.internal.database.RichMessageDao;
import com.client.sdk.android.internal.service.internal.notification.NotificationResponse;
import com.client.sdk.android.server.MessagingServer;
import com.google.gson.JsonObject;

/**
 * executeTrigger reaches the server (EXECUTETHIRDPARTYTRIGGERS); a module subscribed to server
 * notification types gets them (and what it takes is acknowledged); a module subscribed to an event
 * gets it.
 */
public class TriggersAndModulesTest extends AppTestSupport {

	/** A module of the app's own: it takes OFFER notifications and archives rich messages (their web archive URL). */
	private static class ArchiveModule implements DonkyModule {
		/**
		 * Filled from SDK callbacks and read by the test through await.
		 */
		final List<NotificationResponse.ServerNotification> notifications = new ArrayList<>();
		final List<String> events = new ArrayList<>();

		@Override
		public boolean notificationReceived(NotificationResponse.ServerNotification serverNotification) {
			notifications.add(serverNotification);
			if ("RICHMSG".equals(serverNotification.getType())) {
				try {
					RichMessageDao dao = DonkyController.getInstance().getDatabaseController().getRichMessageDao();
					for (RichMessage m : dao.queryForAll()) {
						m.setWebArchiveUrl("file:///archive/" + m.getMessageId());
						dao.update(m);
					}
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			}
			// True only for OFFER: the module takes that type, and what it takes is acknowledged
			// to the server.
			return "OFFER".equals(serverNotification.getType());
		}

		@Override
		public void onDonkyEvent(String donkyEvent, Map<String, String> properties) {
			// Records the event name and the map's toString, e.g. "name {key=value}" for a single
			// entry.
			events.add(donkyEvent + " " + properties);
		}
	}

	@Test
	public void triggersReachTheServerAndModulesGetWhatTheySubscribedTo() throws Exception {
		registerUser("ann", "Ann");
		server.createUser("shop", "The Shop", null, null);

		// once the start-up exchanges are over, the trigger's own exchange carries it
		assertTrue(exchange());
		HashMap<String, String> payload = new HashMap<>();
		payload.put("Items", "3");
		// The payload goes with the trigger's name and is matched at the server by both.
		client.executeTrigger("BasketAbandoned", payload);
		await("the trigger at the server", () -> server.clientNotifications("ann").stream()
				.anyMatch(n -> n.type.equals("EXECUTETHIRDPARTYTRIGGERS") && n.data.contains("BasketAbandoned") && n.data.contains("Items")));

		ArchiveModule module = new ArchiveModule();
		// One subscription covers both types; OFFER is taken, while RICHMSG is only seen.
		client.subscribeModuleForServerNotifications(module, java.util.Arrays.asList("OFFER", "RICHMSG"));
		client.subscribeModuleForDonkyEvents(module, Collections.singletonList(RichMessageController.DONKY_MODULE_EVENT_RICH_MESSAGE_DELETED));
		JsonObject offer = new JsonObject();
		offer.addProperty("Code", "HALFPRICE");
		server.sendCustomNotification("ann", "OFFER", offer);
		String richId = server.sendRichMessage("shop", "ann", "Sale", "<p>Sale</p>");
		assertTrue(exchange());
		// The offer was sent first, so it is the first notification the module receives.
		await("the module's notifications", () -> module.notifications.size() == 2);
		assertEquals("OFFER", module.notifications.get(0).getType());
		assertTrue(module.notifications.get(0).getData().contains("HALFPRICE"));
		// what the module took is acknowledged in the exchange it asks for
		await("the offer acknowledged", () -> !has(server.pendingNotifications("ann"), "OFFER"));

		// the archived rich message is deleted: the module hears of it
		client.deleteRichMessage(richId);
		// The expected string is the event name and the toString of a one-entry map holding the
		// web archive URL the module wrote.
		assertEquals(Collections.singletonList(RichMessageController.DONKY_MODULE_EVENT_RICH_MESSAGE_DELETED + " {"
				+ RichMessageController.DONKY_MODULE_EVENT_RICH_MESSAGE_DELETED_KEY_WEB_ARCHIVE + "=file:///archive/" + richId + "}"), module.events);
	}

	private static boolean has(List<MessagingServer.Note> notes, String type) {
		return notes.stream().anyMatch(n -> n.type.equals(type));
	}
}
