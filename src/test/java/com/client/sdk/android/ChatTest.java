/*
 * Runs a one-to-one chat between a registered user and a server-side user. It creates the thread,
 * sends a message and waits for SentToServer. Then it lets the server user read it and reply, and
 * pulls the reply in through the exchange. It checks message order and states, listener deliveries
 * and unread counts, then marks the conversation read, expects an MSGREAD notice queued for the
 * other user, and deletes the conversation.
 */
package com.client.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.client.sdk.android.core.message.ConversationThread;
import com.client.sdk.android.core.message.ConversationThreadType;
import com.client.sdk.android.core.message.Message;
import com.client.sdk.android.core.message.MessageListener;
import com.client.sdk.android.server.MessagingServer;

/**
 * One-to-one chat through DonkyClient: create, send (send), the other user's reply through the
 * exchange, delivered and read states back to the sender, mark read (MSGREAD), delete, counts.
 */
public class ChatTest extends AppTestSupport {

	@Test
	public void chatWithAnotherUser() throws Exception {
		registerUser("ann", "Ann");
		server.createUser("bob", "Bob", "+447700900456", "bob@example.com");
		client.addContact("bob");
		await("bob as a contact", () -> contact("bob"));

		ConversationThread thread = client.createSingleChat("bob");
		assertEquals(ConversationThreadType.Single, thread.getType());
		String id = thread.getConversationId();
		final List<Message> added = new ArrayList<>();
		client.addChatMessageListener(id, new MessageListener() {
			@Override
			public boolean messagesUpdated(List<Message> a, List<Message> updated) {
				added.addAll(a);
				return false;
			}
		});
		client.sendMessage(id, "Hello Bob", new ArrayList<>());
		// stateOfFirst returns null until a message is listed, so the wait keeps going instead of
		// failing on an empty list.
		await("the message sent to the server", () -> stateOfFirst(id) == Message.State.SentToServer);

		// Bob gets it, reads it and replies
		List<MessagingServer.Note> bobGot = server.readMessages("bob");
		assertEquals(1, bobGot.size());
		assertTrue(bobGot.get(0).data.contains("Hello Bob"));
		server.sendMessage("bob", "ann", "Hello Ann");

		assertTrue(exchange());
		List<Message> messages = chatMessages(id);
		assertEquals(2, messages.size());
		assertEquals("Hello Bob", messages.get(0).getBody());
		// Ann's own message now shows Read, because Bob read it on the server; his reply arrives
		// as NotRead.
		assertEquals(Message.State.Read, messages.get(0).getState());
		assertEquals("Hello Ann", messages.get(1).getBody());
		assertEquals(Message.State.NotRead, messages.get(1).getState());
		// The listener saw two added messages: Ann's own and Bob's reply.
		assertEquals(2, added.size());
		// Only Bob's unread reply counts, so both the chat count and the unread count are 1.
		assertEquals(1, client.getMessageCounts().getChatMessageCount());
		assertEquals(1, client.getUnreadConversationsMessagesCount());

		// Ann reads Bob's reply: Bob's device hears of it
		client.markAsRead(client.getMessageController().getConversation(id));
		assertEquals(Message.State.Read, chatMessages(id).get(1).getState());
		assertEquals(0, client.getUnreadConversationsMessagesCount());
		// The read receipt reaches the server asynchronously, hence the wait on Bob's pending
		// notifications.
		await("the read receipt at the server", () -> server.pendingNotifications("bob").stream().anyMatch(n -> n.type.equals("MSGREAD")));

		client.deleteConversation(id);
		assertEquals(0, client.getAllConversations().getCount());
		// Deleting the conversation also takes its messages out of the counts.
		assertEquals(0, client.getMessageCounts().getChatMessageCount());
	}

	private boolean contact(String externalId) {
		try {
			return client.getContact(externalId) != null;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private Message.State stateOfFirst(String conversationId) {
		List<Message> messages = chatMessages(conversationId);
		return messages.isEmpty() ? null : messages.get(0).getState();
	}

}
