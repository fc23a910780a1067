/*
 * Tests the Contacts tab through its screens for a user registered against the test server. The
 * add dialog is covered for blank, unknown, own, existing and deleted ids. The find dialog reads
 * the device address book from a stub ContentProvider and falls back to offering an invitation.
 * The contact list, and its delete, details and create-message actions, are covered too.
 * Activities, menus, action modes and dialogs are driven through ChatContactsTestBase. The two
 * helpers at the end reach the add or find dialog through the add-or-find chooser, then fetch the
 * dialog from its fragment tag.
 */
package com.client.sdk.android.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.client.sdk.android.ui.chat.ConversationDetailActivity;
import com.client.sdk.android.ui.chat.ConversationDetailFragment;
import com.client.sdk.android.ui.contacts.ContactsListFragment;

/** The Contacts tab and its dialogs, for a registered user against the server. */
public class ContactsScreenTest extends ChatContactsTestBase {

	/** The device's address book as FindContactsDialogFragment reads it: Bob's phone and an unknown email. */
	public static class AddressBook extends ContentProvider {
		/**
		 * The stub is read-only; only query returns data, and the other methods return null or
		 * zero.
		 */
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// The path decides the column. Every query yields exactly one row: a phone number for
			// a "phones" path, otherwise an email address. The projection, selection and sort
			// order are ignored.
			boolean phones = uri.getPath().endsWith("phones");
			MatrixCursor c = new MatrixCursor(new String[] {phones ? ContactsContract.CommonDataKinds.Phone.NUMBER
					: ContactsContract.CommonDataKinds.Email.ADDRESS});
			// The phone row is the only one that can match, since the email belongs to nobody on
			// the server. It is written differently from the number the server holds, so the "1
			// found" result below depends on the two forms being matched.
			c.addRow(new Object[] {phones ? "07700 900001" : "nobody@example.com"});
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void addDialogAddsAKnownIdAndNotAnUnknownOrEmptyOne() throws Exception {
		server.createUser("bob", "Bob", null, null);
		registerUser("ann", "Ann");
		DonkyActivity activity = openMain(DonkyActivity.EXTRA_KEY_CONTACTS);
		AlertDialog dialog = openAddDialog(activity);
		EditText id = (EditText) dialog.findViewById(R.id.dk_contact_add_external_id);
		TextView description = (TextView) dialog.findViewById(R.id.dk_contact_add_description);
		TextView failure = (TextView) dialog.findViewById(R.id.dk_contact_add_failure);
		TextView success = (TextView) dialog.findViewById(R.id.dk_contact_add_success);
		View add = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

		// A blank id sends nothing: the description keeps its default text and the input stays
		// visible.
		id.setText("  ");
		add.performClick();
		idle();
		assertEquals(app.getString(R.string.dk_contact_add_description), description.getText().toString());
		assertEquals(View.VISIBLE, id.getVisibility());

		// An unknown id shows the failure view, which echoes the id, and no contact is stored.
		id.setText("nobody");
		add.performClick();
		await("the unknown id refused", () -> failure.getVisibility() == View.VISIBLE);
		assertEquals("nobody", failure.getText().toString());
		assertEquals("Nobody with this user id was found:", description.getText().toString());
		assertFalse(isContact("nobody"));

		add.performClick(); // try again
		id.setText("bob");
		add.performClick();
		// the user leaves before the answer comes, and comes back to it
		top().pause().saveInstanceState(new Bundle()).stop();
		// The contact is stored while the activity is stopped, and the success view must still
		// appear once it resumes.
		await("bob stored", () -> isContact("bob"));
		top().restart().resume();
		await("bob added", () -> success.getVisibility() == View.VISIBLE);
		assertEquals("bob", success.getText().toString());
		add.performClick(); // done
		idle();
		assertFalse(dialog.isShowing());
		assertTrue(isContact("bob"));
		ListView list = contactsTab(activity).getListView();
		// The list has exactly one row, and it is the new contact's.
		assertEquals(1, list.getCount());
		assertEquals(0, shadowOf(list).findIndexOfItemContainingText("Bob"));
	}

	@Test
	public void addDialogRefusesYourselfAndAContactYouHaveButRestoresADeletedOne() throws Exception {
		server.createUser("bob", "Bob", null, null);
		server.createUser("carol", "Carol", null, null);
		registerUser("ann", "Ann");
		addContact("bob");
		addContact("carol");
		// Deleting marks the contact as deleted, so isContact reports false for it even though the
		// row still exists.
		client.getContactController().deleteContact(client.getContactController().getContacts(Arrays.asList("carol")).get(0));
		DonkyActivity activity = openMain(DonkyActivity.EXTRA_KEY_CONTACTS);
		AlertDialog dialog = openAddDialog(activity);
		TextView description = (TextView) dialog.findViewById(R.id.dk_contact_add_description);
		View add = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

		// Each pair is an id to try and the description it must produce. After each refusal the
		// positive button acts as "try again", which brings the input back for the next id.
		for (String[] refused : new String[][] {{"ann", app.getString(R.string.dk_contact_add_failed_current_user)},
				{"bob", app.getString(R.string.dk_contact_add_failed_contact_exists)}}) {
			((EditText) dialog.findViewById(R.id.dk_contact_add_external_id)).setText(refused[0]);
			add.performClick();
			idle();
			assertEquals(refused[1], description.getText().toString());
			add.performClick(); // try again
		}

		((EditText) dialog.findViewById(R.id.dk_contact_add_external_id)).setText("carol");
		add.performClick();
		idle();
		assertEquals(app.getString(R.string.dk_contact_add_success_description), description.getText().toString());
		assertTrue(isContact("carol"));
	}

	@Test
	public void findDialogAddsTheAddressBookUsersThenOffersAnInvite() throws Exception {
		// Registering the stub under the contacts authority sends the find dialog's address-book
		// queries to it.
		Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
		server.createUser("bob", "Bob", "+44 7700 900001", "bob@example.com");
		registerUser("ann", "Ann");
		DonkyActivity activity = openMain(DonkyActivity.EXTRA_KEY_CONTACTS);

		// the device turns while the dialog shows bob found: the recreated dialog shows him found again
		AlertDialog turned = openFindDialog(activity);
		await("bob found", () -> turned.findViewById(R.id.dk_contact_find_found_number).isShown());
		// Recreating stands in for turning the device. The dialog fragment rebuilds its dialog, so
		// latestDialog returns the new one and the old reference is stale.
		activity.recreate();
		idle();
		AlertDialog recreated = latestDialog();
		TextView foundAgain = (TextView) recreated.findViewById(R.id.dk_contact_find_found_number);
		await("bob found again", () -> foundAgain.isShown());
		assertEquals("1", foundAgain.getText().toString());
		recreated.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // cancel
		// The recreated dialog belongs to the new activity instance, so the test takes that
		// instance from the dialog's owner.
		activity = (DonkyActivity) recreated.getOwnerActivity();

		AlertDialog dialog = openFindDialog(activity);
		TextView found = (TextView) dialog.findViewById(R.id.dk_contact_find_found_number);
		await("bob found", () -> found.isShown());
		assertEquals("1", found.getText().toString());
		// The positive button adds every user found, here the one contact.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // add them
		idle();
		assertFalse(dialog.isShowing());
		assertTrue(isContact("bob"));
		assertEquals(1, contactsTab(activity).getListView().getCount());

		// bob is a contact now: nobody new is found, and the dialog offers an invitation
		dialog = openFindDialog(activity);
		TextView title = (TextView) dialog.findViewById(R.id.dk_contact_find_title);
		String noneFound = app.getString(R.string.dk_contact_find_none_found_title);
		await("none found", () -> noneFound.equals(title.getText().toString()));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // invite
		idle();
		// The invitation starts a chooser wrapping an ACTION_SEND intent whose text is the
		// configured invitation message.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent invite = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, invite.getAction());
		assertEquals(client.getConfigurationController().getInvitationMessage(), invite.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void listShowsAContactThatArrivesWithAMessage() throws Exception {
		server.createUser("bob", "Bob", null, null);
		registerUser("ann", "Ann");
		DonkyActivity activity = openMain(DonkyActivity.EXTRA_KEY_CONTACTS);
		ListView list = contactsTab(activity).getListView();
		// The list starts empty: registering alone adds no contacts.
		assertEquals(0, list.getCount());

		server.sendMessage("bob", "ann", "Hello Ann");
		// The exchange's result is not checked here; the incoming message alone must create the
		// sender as a contact.
		exchange();
		assertTrue(isContact("bob"));
		// The list refreshes asynchronously, so the test polls until the new row appears.
		await("bob listed", () -> shadowOf(list).findIndexOfItemContainingText("Bob") >= 0);
	}

	@Test
	public void listShowsAContactWithAnEmptyName() throws Exception {
		server.createUser("bob", "", null, null);
		server.createUser("carol", "Carol", null, null);
		registerUser("ann", "Ann");
		addContact("bob");
		addContact("carol");
		ListView list = contactsTab(openMain(DonkyActivity.EXTRA_KEY_CONTACTS)).getListView();
		// Both contacts are listed, and the one with the empty name takes row 0, ahead of the
		// named one.
		assertEquals(2, list.getCount());
		assertEquals(1, shadowOf(list).findIndexOfItemContainingText("Carol"));
	}

	@Test
	public void deleteAsksFirstThenDeletesTheContact() throws Exception {
		server.createUser("bob", "Bob", null, null);
		registerUser("ann", "Ann");
		addContact("bob");
		DonkyActivity activity = openMain(DonkyActivity.EXTRA_KEY_CONTACTS);
		ContactsListFragment contacts = contactsTab(activity);

		// A long press on row 0 starts the action mode whose delete item opens a confirmation
		// dialog.
		longPress(contacts.getListView(), 0);
		chooseActionItem(contacts, R.id.dk_action_delete);
		AlertDialog confirm = latestDialog();
		assertEquals("Delete Bob?", shadowOf(confirm).getMessage().toString());
		// Cancelling keeps the contact, and the action mode stays open, so delete can be chosen
		// again below without another long press.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(isContact("bob"));

		chooseActionItem(contacts, R.id.dk_action_delete);
		latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(isContact("bob"));
		assertEquals(0, contacts.getListView().getCount());
	}

	@Test
	public void detailsShowTheContactsUserId() throws Exception {
		server.createUser("bob", "Bob", null, null);
		registerUser("ann", "Ann");
		addContact("bob");
		DonkyActivity activity = openMain(DonkyActivity.EXTRA_KEY_CONTACTS);
		ContactsListFragment contacts = contactsTab(activity);

		longPress(contacts.getListView(), 0);
		chooseActionItem(contacts, R.id.dk_action_contact_details);
		// The details dialog is found through its fragment tag and shows the display name as its
		// title and the user id in the body.
		AlertDialog details = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("ContactDetails")).getDialog();
		assertEquals("Bob", shadowOf(details).getTitle().toString());
		assertEquals("bob", ((TextView) details.findViewById(R.id.details_dialog_external_id)).getText().toString());
	}

	@Test
	public void createMessageOpensAConversationWithTheSelectedContact() throws Exception {
		// createUser returns the server's id for the user, and that id, not the external id, is
		// what the create-message intent carries.
		String bob = server.createUser("bob", "Bob", null, null);
		registerUser("ann", "Ann");
		addContact("bob");
		DonkyActivity activity = openMain(DonkyActivity.EXTRA_KEY_CONTACTS);
		ContactsListFragment contacts = contactsTab(activity);

		longPress(contacts.getListView(), 0);
		chooseActionItem(contacts, R.id.dk_action_create_message);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertArrayEquals(new String[] {bob}, intent.getStringArrayExtra(ConversationDetailActivity.EXTRA_CONTACT_IDS));
		ConversationDetailActivity detail = open(ConversationDetailActivity.class, intent);
		ConversationDetailFragment fragment = (ConversationDetailFragment) detail.getSupportFragmentManager()
				.findFragmentById(R.id.dk_conversation_detail);
		// The conversation does not exist until the first message is sent from this screen.
		assertNull(fragment.getConversation());
		((EditText) detail.findViewById(R.id.dk_chat_message_reply)).setText("Hi Bob");
		detail.findViewById(R.id.dk_chat_message_send).performClick();
		await("the message at the server", () -> server.pendingNotifications("bob").stream()
				.anyMatch(n -> "MSG".equals(n.type) && n.data.contains("\"Body\":\"Hi Bob\"")));
		// Sending created the conversation, titled with the contact's display name.
		assertEquals("Bob", fragment.getConversation().getMostRecentTitle());
	}

	private static ContactsListFragment contactsTab(DonkyActivity activity) {
		// The tab's fragment is tagged with the same extra key that selects the tab.
		return (ContactsListFragment) activity.getSupportFragmentManager().findFragmentByTag(DonkyActivity.EXTRA_KEY_CONTACTS);
	}

	/** The add-or-find choice, then the add dialog. */
	private static AlertDialog openAddDialog(DonkyActivity activity) {
		// The add menu item opens the add-or-find chooser; its positive button leads to the add
		// dialog, and its neutral button, below, to the find dialog.
		chooseMenuItem(activity, R.id.dk_action_add);
		latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("AddContact")).getDialog();
	}

	private static AlertDialog openFindDialog(DonkyActivity activity) {
		chooseMenuItem(activity, R.id.dk_action_add);
		latestDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("FindContacts")).getDialog();
	}
}
