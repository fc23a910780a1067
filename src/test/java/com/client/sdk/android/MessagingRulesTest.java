/*
 * Tests the limits the messaging features enforce. These are the rate limit that puts messages on
 * hold, the attachment limit taken from the server setting, how expired rich messages are kept and
 * forwarded, and how notifications are acknowledged when a module declines them. Most tests start
 * from a one-to-one chat created by chatWithBob. They check both the local store and the server's
 * records, so a refused action is shown to have left no trace in either place.
 */
package com.client.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.client.sdk.android.core.DonkyModule;
import com.client.sdk.android.core.asset.Asset;
import com.client.sdk.android.core.common.DonkyException;
import com.client.sdk.android.core.common.DonkyMessageExpiredException;
import com.client.sdk.android.core.common.DonkyMessageRateException;
import com.client.sdk.android.core.message.ConversationThread;
import com.client.sdk.android.core.message.Message;
import com.client.sdk.android.core.richmessage.RichMessage;
import com.client.sdk.android.internal.service.internal.notification.NotificationResponse;
import com.client.sdk.android.server.MessagingServer;
import com.google.gson.JsonObject;

/** The rules chat, attachments, rich messages and modules rest on. */
public class MessagingRulesTest extends AppTestSupport {

	@Test
	public void theMessageRateLimitPutsMessagesOnHold() throws Exception {
		ConversationThread thread = chatWithBob();
		String id = thread.getConversationId();
		// With one message allowed per minute, the first send passes and the second one is held.
		server.setMaxMessagesPerMinute(1);
		client.sendMessage(id, "one", new ArrayList<>());
		// state returns null until a message exists at that index, so the wait does not fail while
		// the list is still short.
		await("the first message sent", () -> state(id, 0) == Message.State.SentToServer);
		client.sendMessage(id, "two", new ArrayList<>());
		await("the second message on hold", () -> state(id, 1) == Message.State.FailedOnHold);
		// held: no reply is offered and the next send is refused before it reaches the server
		assertFalse(client.getMessageController().canReply(thread));
		try {
			client.sendMessage(id, "three", new ArrayList<>());
			fail("sent while messages are on hold");
		} catch (DonkyMessageRateException expected) {
		}
		// Only the first two messages were stored, and only the first one reached the recipient.
		assertEquals(2, chatMessages(id).size());
		assertEquals(1, server.readMessages("bob").size());
	}

	@Test
	public void aMessageTakesNoMoreAttachmentsThanTheConfigurationAllows() throws Exception {
		// The limit of one attachment is set before the user registers.
		server.setSetting("MaxAttachments", "1");
		ConversationThread thread = chatWithBob();
		File one = write("one.pdf");
		File two = write("two.pdf");
		// Both the file route and the asset route have to refuse two attachments; the wrappers
		// rethrow the client exception as the cause of an IllegalStateException, so both fit a
		// Runnable.
		for (Runnable send : Arrays.<Runnable>asList(
				() -> sendFiles(thread, one, two),
				() -> sendAssets(thread, new Asset("1", "a", "application/pdf"), new Asset("2", "b", "application/pdf")))) {
			try {
				send.run();
				fail("sent two attachments");
			} catch (IllegalStateException expected) {
				assertTrue(expected.getCause().getMessage().contains("Too many attachments"));
			}
		}
		// Neither attempt stored a message or uploaded an asset.
		assertEquals(0, chatMessages(thread.getConversationId()).size());
		assertTrue(server.assetIds("ann").isEmpty());
	}

	@Test
	public void anExpiredRichMessageIsKeptOnlyWithAnExpiredBodyAndCannotBeForwarded() throws Exception {
		chatWithBob();
		server.createUser("shop", "The Shop", null, null);
		// Both rich messages are dated an hour in the past.
		long anHourAgo = System.currentTimeMillis() - 3600000;
		String goneId = server.sendRichMessage("shop", "ann", "Old offer", "<p>old</p>", anHourAgo, null);
		String endedId = server.sendRichMessage("shop", "ann", "Ended offer", "<p>half price</p>", anHourAgo, "<p>This offer has ended</p>");
		assertTrue(exchange());
		assertNull(client.getRichMessage(goneId));
		RichMessage ended = client.getRichMessage(endedId);
		assertTrue(ended.isExpired());
		assertEquals("<p>This offer has ended</p>", ended.getBody());
		// Only one of the two rich messages is stored.
		assertEquals(1, client.getAllRichMessages().getCount());
		// The server has no notifications left for this user, even for the dropped message.
		await("both acknowledged", () -> server.pendingNotifications("ann").isEmpty());

		Outcome outcome = new Outcome();
		try {
			// Forwarding throws at once, and the exception's cause is the expired-message
			// exception.
			client.forwardMessage(endedId, Collections.singletonList("bob"), "Look", outcome);
			fail("forwarded an expired message");
		} catch (DonkyException expected) {
			assertTrue(expected.getCause() instanceof DonkyMessageExpiredException);
		}
		// Idling gives any queued callbacks the chance to run, so the empty checks below are
		// meaningful.
		idle();
		assertTrue(outcome.heard.isEmpty());
		assertTrue(server.pendingNotifications("bob").isEmpty());
	}

	@Test
	public void serverNotificationsOfOtherTypesAreAcknowledgedUnlessAModuleWaitsForThemInVain() throws Exception {
		registerUser("ann", "Ann");
		assertTrue(exchange());
		final List<String> got = new ArrayList<>();
		// The module is subscribed only to OFFER and returns false for every notification it gets.
		client.subscribeModuleForServerNotifications(new DonkyModule() {
			@Override
			public boolean notificationReceived(NotificationResponse.ServerNotification serverNotification) {
				got.add(serverNotification.getType());
				return false;
			}

			@Override
			public void onDonkyEvent(String donkyEvent, Map<String, String> properties) {
			}
		}, Collections.singletonList("OFFER"));
		server.sendCustomNotification("ann", "OFFER", new JsonObject());
		server.sendCustomNotification("ann", "SURVEY", new JsonObject());
		assertTrue(exchange());
		// no one took the offer: it stays on the server and comes again (in the exchange the
		// survey's acknowledgement brings on); the survey no module knows is acknowledged
		assertTrue(got.size() >= 2 && got.stream().allMatch("OFFER"::equals));
		List<MessagingServer.Note> pending = server.pendingNotifications("ann");
		// Only the declined offer is still pending, which means the survey was acknowledged.
		assertEquals(1, pending.size());
		assertEquals("OFFER", pending.get(0).type);
	}

	/**
	 * Registers the user, adds the second user as a contact, waits until the contact can be looked
	 * up, and then opens a single chat with it.
	 */
	private ConversationThread chatWithBob() throws Exception {
		registerUser("ann", "Ann");
		server.createUser("bob", "Bob", null, null);
		client.addContact("bob");
		await("bob as a contact", () -> {
			try {
				return client.getContact("bob") != null;
			} catch (DonkyException e) {
				throw new AssertionError(e);
			}
		});
		return client.createSingleChat("bob");
	}

	/**
	 * Rethrows the client exception as an unchecked exception, so the call can run inside a
	 * Runnable.
	 */
	private void sendFiles(ConversationThread thread, File... files) {
		try {
			client.getMessageController().sendMessageWithAttachments(thread, "files", Arrays.asList(files));
		} catch (DonkyException e) {
			throw new IllegalStateException(e);
		}
	}

	private void sendAssets(ConversationThread thread, Asset... assets) {
		try {
			client.sendMessage(thread.getConversationId(), "assets", Arrays.asList(assets));
		} catch (DonkyException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Writes the file's own name as its content, in UTF-8, into the app's cache directory.
	 */
	private File write(String name) throws Exception {
		File file = new File(app.getCacheDir(), name);
		Files.write(file.toPath(), name.getBytes("UTF-8"));
		return file;
	}

	private Message.State state(String conversationId, int index) {
		List<Message> list = chatMessages(conversationId);
		// Returns null while the list is too short; index 1 needs at least two messages.
		return list.size() > index ? list.get(index).getState() : null;
	}

}
