/*
 * Drives a group conversation end to end against the test server. The signed-in user adds three
 * contacts and creates a group with two of them. The test then checks the sent message, the
 * server's member list and the recipients' inbox, adds a third member, receives another member's
 * message and a departure through the exchange, and finally leaves the group. Local state is read
 * back through small helpers that turn checked exceptions into assertion failures, and server
 * state is read back through the server's own query methods.
 */
package com.client.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import com.client.sdk.android.core.common.DonkyException;
import com.client.sdk.android.core.message.ConversationThread;
import com.client.sdk.android.core.message.ConversationThreadType;
import com.client.sdk.android.core.message.GroupMessage;
import com.client.sdk.android.core.message.GroupMessageCursorIterator;
import com.client.sdk.android.core.message.GroupType;
import com.client.sdk.android.core.message.Message;
import com.client.sdk.android.internal.service.internal.messaging.AddToGroupResponse;

/**
 * Group chat through DonkyClient: create a group, send to it (creategroup, sendtogroup), the
 * others' messages and group events through the exchange, add people (addtogroup), leave
 * (removefromgroup).
 */
public class GroupChatTest extends AppTestSupport {

	@Test
	public void groupChatWithOthers() throws Exception {
		registerUser("ann", "Ann");
		// Each contact is created on the server first, and its lowercase name serves as its
		// external id before it is added to the client.
		for (String name : Arrays.asList("Bob", "Cat", "Dan")) {
			server.createUser(name.toLowerCase(), name, null, null);
			client.addContact(name.toLowerCase());
		}
		// The wait ends once the client resolves all three ids.
		await("the contacts", () -> contacts("bob", "cat", "dan") == 3);

		ConversationThread thread = client.createGroupChat(Arrays.asList("bob", "cat"));
		assertEquals(ConversationThreadType.Group, thread.getType());
		String id = thread.getConversationId();
		client.sendMessage(id, "Hello all", new ArrayList<>());
		// The non-empty check comes first, so get(0) is never called on an empty list while the
		// message is still being stored.
		await("the message sent to the group", () -> !messages(id).isEmpty() && messages(id).get(0).getState() == Message.State.SentToServer);
		String groupId = client.getMessageController().getConversation(id).getGroupId();
		// The creator is a member along with the two invitees; sorting makes the check independent
		// of the server's order.
		assertEquals(Arrays.asList("ann", "bob", "cat"), sorted(server.groupMembers(groupId)));
		assertTrue(server.readMessages("cat").get(0).data.contains("Hello all"));

		// Ann adds Dan: the members already there hear of it
		Outcome outcome = new Outcome();
		client.addToGroup(Collections.singletonList("dan"), id, outcome);
		// The first thing the listener hears has to be the response object, not a failure list or
		// an exception.
		assertTrue(outcome.first("addtogroup") instanceof AddToGroupResponse);
		assertEquals(Arrays.asList("ann", "bob", "cat", "dan"), sorted(server.groupMembers(groupId)));
		assertTrue(server.pendingNotifications("bob").stream().anyMatch(n -> n.type.equals("ADDTOGROUP") && n.data.contains(groupId)));
		// Four participants: the creator plus the three invited contacts.
		assertEquals(4, client.getParticipantsForConversation(client.getMessageController().getConversation(id)).getContacts().size());

		// Bob writes to the group and Cat leaves it: Ann sees both, and Cat's read receipt
		server.sendGroupMessage("bob", groupId, "Hi from Bob");
		server.leaveGroup("cat", groupId);
		assertTrue(exchange());
		List<GroupMessage> messages = messages(id);
		// Three entries in order: the user's own message (now Read through the leaver's receipt),
		// the incoming message, and the removal event.
		assertEquals(3, messages.size());
		assertEquals(Message.State.Read, messages.get(0).getState());
		assertEquals("Hi from Bob", messages.get(1).getBody());
		assertEquals(GroupType.EventUserRemoved, messages.get(2).getType());
		// The leaver is gone, so the count drops from four to three.
		assertEquals(3, client.getParticipantsForConversation(client.getMessageController().getConversation(id)).getContacts().size());

		// Ann leaves: the others hear of it
		client.leaveGroup(id);
		await("Ann out of the group", () -> !server.groupMembers(groupId).contains("ann"));
		assertTrue(server.pendingNotifications("dan").stream().anyMatch(n -> n.type.equals("REMOVEFROMGROUP")));
	}

	/**
	 * Wraps the checked exception in an AssertionError, so callers need no throws clause and a
	 * lookup failure fails the test.
	 */
	private int contacts(String... externalIds) {
		try {
			return client.getContacts(Arrays.asList(externalIds)).size();
		} catch (DonkyException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Sorts a copy, so the list passed in is left unchanged.
	 */
	private List<String> sorted(List<String> list) {
		List<String> copy = new ArrayList<>(list);
		Collections.sort(copy);
		return copy;
	}

	/**
	 * Copies every row from index 0 up to getCount() minus 1, then closes the cursor before
	 * returning.
	 */
	private List<GroupMessage> messages(String conversationId) {
		try {
			List<GroupMessage> list = new ArrayList<>();
			GroupMessageCursorIterator i = client.getGroupMessagesForConversation(conversationId);
			for (int n = 0; n < i.getCount(); n++) {
				list.add(i.getForIndex(n));
			}
			i.close();
			return list;
		} catch (DonkyException e) {
			throw new AssertionError(e);
		}
	}
}
