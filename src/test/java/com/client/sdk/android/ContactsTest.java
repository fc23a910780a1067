/*
 * Exercises contacts against users created on the server. The first test adds contacts by external
 * id, finds others by phone number and email, filters by name, reads details and deletes. The
 * second test checks that adding oneself or an existing contact goes to the error listeners, and
 * that a deleted contact can be added again. The third test checks that standard contacts from the
 * configuration cannot be deleted and that the user's own contacts outlast a restart. A single
 * Events object, registered as add, find and change listener, records what the listeners hear.
 * names reads a cursor by index.
 */
package com.client.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

import com.client.sdk.android.core.common.DonkyException;
import com.client.sdk.android.core.common.OnError;
import com.client.sdk.android.core.contacts.AddContactException;
import com.client.sdk.android.core.contacts.AddContactListener;
import com.client.sdk.android.core.contacts.Contact;
import com.client.sdk.android.core.contacts.ContactCursorIterator;
import com.client.sdk.android.core.contacts.ContactListener;
import com.client.sdk.android.core.contacts.FindContactsListener;

/**
 * Contacts through DonkyClient and its ContactController: add by external id
 * (isvalidplatformuser), find by phone numbers and emails (getusers), filter, details, delete. The
 * other users are the server's (its Java API).
 */
public class ContactsTest extends AppTestSupport {

	@Test
	public void contactsAreAddedFoundFilteredAndDeleted() throws Exception {
		String bobId = server.createUser("bob", "Bob Brown", "+447700900456", "bob@example.com");
		server.createUser("carol", "Carol Cole", "07700 900789", "carol@example.com");
		server.createUser("dave", "Dave_Dean", "+15550100", "dave@example.com");
		registerUser("ann", "Ann");
		Events events = listen();

		client.addContact("bob");
		await("bob added", () -> !events.added.isEmpty());
		assertEquals(bobId, events.added.get(0).getInternalId());
		assertEquals("Bob Brown", events.added.get(0).getDisplayName());
		// contactsUpdated reports the newly added contact by its external id.
		assertEquals(Arrays.asList("bob"), events.updated);
		client.addContact("nobody");
		await("nobody not found", () -> !events.notFound.isEmpty());
		assertEquals(Arrays.asList("nobody"), events.notFound);

		// "+44 7700 900789" matches Carol's stored "07700 900789", so numbers in different formats
		// still match. Bob's email also matches, but he is already a contact and is left out of
		// the result.
		client.findContacts(Arrays.asList("+44 7700 900789"), Arrays.asList("dave@example.com", "bob@example.com"));
		await("the found contacts", () -> !events.found.isEmpty());
		List<Contact> found = events.found.get(0);
		// externalIds sorts the ids, so the order in which the contacts are returned does not
		// matter.
		assertEquals(Arrays.asList("carol", "dave"), externalIds(found));
		// the find-contacts dialog keeps what was found
		client.getContactController().addFoundContacts(found);

		// Names come back in sorted order. "ca" picks "Carol Cole" despite the capital C, so the
		// filter ignores case, and "e_d" matches inside "Dave_Dean".
		assertEquals(Arrays.asList("Bob Brown", "Carol Cole", "Dave_Dean"), names(client.filterContacts("")));
		assertEquals(Arrays.asList("Carol Cole"), names(client.filterContacts("ca")));
		assertEquals(Arrays.asList("Dave_Dean"), names(client.filterContacts("e_d")));
		Contact carol = client.getContact("carol");
		assertEquals("07700 900789", carol.getMobilePhone());
		assertEquals("carol@example.com", carol.getEmail());
		// getContacts accepts an internal id (bobId) and an external id ("carol") in the same
		// list.
		assertEquals(Arrays.asList("bob", "carol"), externalIds(client.getContacts(Arrays.asList(bobId, "carol"))));

		client.deleteContact(client.getContact("bob"));
		assertEquals(Arrays.asList("Carol Cole", "Dave_Dean"), names(client.filterContacts("")));
	}

	/** Adding oneself or a contact one has is refused (error listeners); a deleted contact comes back. */
	@Test
	public void addingOneselfOrAnExistingContactIsRefusedAndADeletedOneComesBack() throws Exception {
		server.createUser("bob", "Bob Brown", "+447700900456", "bob@example.com");
		registerUser("ann", "Ann");
		Events events = listen();
		List<Throwable> errors = new CopyOnWriteArrayList<>();
		client.registerForErrors((OnError e) -> errors.add(e.getException()));

		client.addContact("ann");
		// Read without waiting: the refusal reaches the error listeners before addContact returns.
		assertTrue(errors.get(0) instanceof AddContactException);
		client.addContact("bob");
		await("bob added", () -> events.added.size() == 1);
		client.addContact("bob");
		assertTrue(errors.get(1) instanceof AddContactException);

		client.deleteContact(client.getContact("bob"));
		assertEquals(Collections.emptyList(), names(client.filterContacts("")));
		client.addContact("bob");
		await("bob back", () -> events.added.size() == 2);
		assertEquals(Arrays.asList("Bob Brown"), names(client.filterContacts("")));
		// Only the two refusals were reported; adding back the deleted contact raised no error.
		assertEquals(2, errors.size());
	}

	/**
	 * The app's standard contacts come with the configuration and cannot be deleted; after a restart
	 * (login, configuration) the user's own contacts are still theirs to delete, and users only
	 * found are not among them.
	 */
	@Test
	public void standardContactsComeWithTheConfigurationAndTheUsersOwnStayTheirs() throws Exception {
		server.createUser("help", "Help Desk", null, "help@example.com");
		server.addStandardContact("help");
		server.createUser("bob", "Bob Brown", "+447700900456", "bob@example.com");
		server.createUser("carol", "Carol Cole", "07700 900789", "carol@example.com");
		registerUser("ann", "Ann");
		Events events = listen();
		List<Throwable> errors = new CopyOnWriteArrayList<>();
		client.registerForErrors((OnError e) -> errors.add(e.getException()));

		// Standard contacts are there straight after registration, and deleting one goes to the
		// error listeners without any wait.
		assertTrue(client.getContact("help").isStandard());
		client.deleteContact(client.getContact("help"));
		assertTrue(errors.get(0) instanceof DonkyException);
		client.addContact("bob");
		await("bob added", () -> !events.added.isEmpty());
		client.findContacts(Arrays.asList("07700900789"), null);
		await("carol found", () -> !events.found.isEmpty());

		// MaxAttachments is changed before the restart, so reading 9 afterwards shows the
		// configuration was fetched again after the login.
		server.setSetting("MaxAttachments", "9");
		restartApp();
		// the app asks for the client once it is started: it logs in and fetches the configuration
		awaitSdkCallbacks();
		await("the configuration after the login", () -> client.getConfigurationController().getMaxAttachments() == 9);
		// Carol was only found, never added, so she is absent; Bob and the standard Help Desk
		// outlast the restart.
		assertEquals(Arrays.asList("Bob Brown", "Help Desk"), names(client.filterContacts("")));
		client.deleteContact(client.getContact("bob"));
		assertEquals(Arrays.asList("Help Desk"), names(client.filterContacts("")));
		// The single error is the refused Help Desk delete; deleting Bob after the restart raised
		// none.
		assertEquals(1, errors.size());
	}

	/**
	 * The same Events object is registered as add, find and general contact listener, so one
	 * object records every callback.
	 */
	private Events listen() {
		Events events = new Events();
		client.getContactController().getAddContactListeners().add(events);
		client.getContactController().getFindContactsListeners().add(events);
		client.addContactListener(events);
		return events;
	}

	/** The display names, read by index as the contacts list reads them. */
	private static List<String> names(ContactCursorIterator contacts) {
		List<String> names = new ArrayList<>();
		try {
			for (int i = 0; i < contacts.getCount(); i++) {
				names.add(contacts.getForIndex(i).getDisplayName());
			}
		} finally {
			// The cursor is closed in finally, even when reading an index throws.
			contacts.close();
		}
		return names;
	}

	private static List<String> externalIds(List<Contact> contacts) {
		List<String> ids = new ArrayList<>();
		for (Contact c : contacts) {
			ids.add(c.getExternalId());
		}
		Collections.sort(ids);
		return ids;
	}

	/** What the app's contact listeners heard. */
	private static class Events implements AddContactListener, FindContactsListener, ContactListener {
		final List<Contact> added = new CopyOnWriteArrayList<>();
		final List<String> notFound = new CopyOnWriteArrayList<>();
		final List<List<Contact>> found = new CopyOnWriteArrayList<>();
		final List<String> updated = new CopyOnWriteArrayList<>();

		@Override
		public void contactAdded(Contact contact) {
			added.add(contact);
		}

		@Override
		public void contactNotFound(String externalUserId) {
			notFound.add(externalUserId);
		}

		@Override
		public void contactAddError(String externalUserId, DonkyException exception) {
			// The error callbacks throw AssertionError, so an unexpected failure ends the test
			// instead of being silently ignored.
			throw new AssertionError(externalUserId, exception);
		}

		@Override
		public void contactsFound(List<Contact> foundContacts) {
			found.add(foundContacts);
		}

		@Override
		public void noContactsFound() {
			// An empty list still makes found non-empty, so a wait on found also ends when nothing
			// is found.
			found.add(Collections.emptyList());
		}

		@Override
		public void findContactsError(DonkyException exception) {
			throw new AssertionError(exception);
		}

		@Override
		public void contactsUpdated(List<Contact> addedContacts, List<Contact> updatedContacts, List<Contact> deleted) {
			for (Contact c : addedContacts) {
				updated.add(c.getExternalId());
			}
		}
	}
}
