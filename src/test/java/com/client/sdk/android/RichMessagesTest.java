/*
 * Runs the lifecycle of rich messages in one test. The back office sends two messages, one
 * exchange brings them, and the client lists, filters, counts, reads, forwards, replies to, shares
 * and deletes them. Each client action is then checked at the server, either in its pending list
 * for another user or in the notifications the client sent. The helpers check a notification list
 * for a type and read a contact without a checked exception.
 */
package com.client.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import android.content.Intent;

import com.client.sdk.android.core.message.ConversationThread;
import com.client.sdk.android.core.richmessage.RichMessage;
import com.client.sdk.android.core.richmessage.RichMessageListener;
import com.client.sdk.android.server.MessagingServer;

/**
 * Rich messages sent by the back office arrive through the exchange (RICHMSG), are listed,
 * filtered, marked read (MSGREAD), forwarded (forwardrichmessage), replied to (send), shared
 * (share intent, MSGSHARED) and deleted.
 */
public class RichMessagesTest extends AppTestSupport {

	@Test
	public void richMessagesFromTheBackOffice() throws Exception {
		registerUser("ann", "Ann");
		server.createUser("shop", "The Shop", null, null);
		server.createUser("bob", "Bob", null, null);
		// Adding the contact is asynchronous; waiting for it makes Bob known before the forward to
		// him.
		client.addContact("bob");
		await("bob as a contact", () -> contact("bob"));
		final List<RichMessage> added = new ArrayList<>();
		client.addRichMessageListener(new RichMessageListener() {
			@Override
			public boolean richMessagesUpdated(List<RichMessage> a, List<RichMessage> updated) {
				added.addAll(a);
				return false;
			}
		});

		String saleId = server.sendRichMessage("shop", "ann", "Sale today", "<p>Half price</p>");
		server.sendRichMessage("shop", "ann", "News", "<p>Opening hours</p>");
		assertTrue(exchange());
		// The listener may be called after the exchange returns, so both additions are waited for.
		await("the listeners", () -> added.size() == 2);
		assertEquals(2, client.getAllRichMessages().getCount());
		// Only the first message contains "Sale", so the filter yields one of the two.
		assertEquals(1, client.filterRichMessages("Sale").getCount());
		assertEquals(2, client.getUnreadRichMessagesCount());
		RichMessage sale = client.getRichMessage(saleId);
		assertEquals("<p>Half price</p>", sale.getBody());
		assertEquals("shop", sale.getSenderExternalUserId());

		// read: the sender hears of it
		client.markRichMessageAsRead(sale);
		// Reading one message drops the unread count from 2 to 1.
		assertEquals(1, client.getUnreadRichMessagesCount());
		await("the read receipt at the server", () -> has(server.pendingNotifications("shop"), "MSGREAD"));
		// read again: nothing more to tell
		client.markRichMessageAsRead(sale);
		assertTrue(exchange());
		// The second read sent nothing more: exactly one MSGREAD naming saleId reached the server.
		assertEquals(1, server.clientNotifications("ann").stream()
				.filter(n -> n.type.equals("MSGREAD") && n.data.contains(saleId)).count());

		// forwarded to Bob with a comment
		Outcome forwarded = new Outcome();
		client.forwardMessage(saleId, Collections.singletonList("bob"), "Look at this", forwarded);
		// The forward's callback has to report success before Bob's pending list is read.
		assertEquals("success", forwarded.first("the forward"));
		MessagingServer.Note toBob = server.pendingNotifications("bob").get(0);
		assertEquals("RICHMSG", toBob.type);
		// The forward carries both the comment and the original message's content.
		assertTrue(toBob.data.contains("Look at this") && toBob.data.contains("Sale today"));

		// a reply goes to the sender as a chat message
		ConversationThread reply = client.getRichMessageController().reply(sale, "Thanks!", new ArrayList<>());
		// The reply's conversation holds two chat messages.
		assertEquals(2, client.getChatMessagesForConversation(reply.getConversationId()).getCount());
		await("the reply at the sender", () -> server.pendingNotifications("shop").stream().anyMatch(n -> n.type.equals("MSG") && n.data.contains("Thanks!")));

		// shared: the share text carries the message's URL, and the server hears of the share
		Intent share = client.sendShare(sale);
		// The share text is a fixed prefix followed by the message's share URL.
		assertEquals("Have a look at this: " + sale.getUrlToShare(), share.getStringExtra(Intent.EXTRA_TEXT));
		client.sendRichMessageSharedNotification(saleId, "email");
		assertTrue(exchange());
		// Building the share intent does not notify the server; the separate shared notification,
		// sent in the next exchange, does.
		assertTrue(has(server.clientNotifications("ann"), "MSGSHARED"));

		client.deleteRichMessage(saleId);
		assertNull(client.getRichMessage(saleId));
		// After the delete, only the second message remains in the rich message count.
		assertEquals(1, client.getMessageCounts().getRichMessageCount());
	}

	private static boolean has(List<MessagingServer.Note> notes, String type) {
		return notes.stream().anyMatch(n -> n.type.equals(type));
	}

	private boolean contact(String externalId) {
		try {
			// A null contact means not yet added; exceptions become AssertionErrors so the await
			// condition needs no throws clause.
			return client.getContact(externalId) != null;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
