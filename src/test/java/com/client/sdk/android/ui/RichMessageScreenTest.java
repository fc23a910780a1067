/*
 * Drives the rich-message screens through Robolectric against the test server that AppTestSupport
 * provides. Each test has the shop user send messages to ann and runs exchange() to bring them
 * into the client, then builds the main or detail activity and acts as a user would. Screens
 * supplies the list, menu and view lookups, and idle() is called between an action and the checks
 * on its result. Results are checked in three places: the views, the client's store, and the
 * notifications the server received. open() and answer() assert their own preconditions, so a
 * wrong intent or a missing prompt fails at that step rather than later.
 */
package com.client.sdk.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.client.sdk.android.AppTestSupport;
import com.client.sdk.android.core.richmessage.RichMessage;
import com.client.sdk.android.server.MessagingServer.Note;
import com.client.sdk.android.ui.chat.ConversationDetailActivity;
import com.client.sdk.android.ui.richmessage.RichMessageDetailActivity;

/** The Messages tab and RichMessageDetailActivity: open, reply, forward, share, delete; back and up. */
public class RichMessageScreenTest extends AppTestSupport {

	/** Ids of the options RichMessageDetailActivity adds to its menu. */
	private static final int MENU_SHARE = 1;
	/**
	 * Screens.choose throws unless an item with the given id is shown and enabled, so these values
	 * must equal the ids the activity assigns, or the share and forward tests fail at the menu
	 * step.
	 */
	private static final int MENU_FORWARD = 3;

	@Test
	public void openingAMessageMarksItReadAndShowsIt() throws Exception {
		String id = receive("Summer sale", "<p>Half price</p>");
		DonkyActivity main = Robolectric.buildActivity(DonkyActivity.class).setup().get();
		idle();
		ListView messages = Screens.list(main, "messages");
		// The first row's new marker must be visible before the message is opened, because the
		// check after the click relies on it as the starting state.
		assertTrue(messages.getChildAt(0).findViewById(R.id.dk_rich_message_new).isShown());

		// The tap does two things: it marks the message read in the client at once, and it queues
		// the start of the detail activity, which is picked up further down.
		shadowOf(messages).performItemClick(0);
		assertTrue(client.getRichMessage(id).isRead());
		// The read receipt reaches the server asynchronously, so await polls until an MSGREAD note
		// naming this id appears among ann's client notifications.
		await("the read receipt at the server", () -> note(server.clientNotifications("ann"), "MSGREAD", id));
		idle();
		// The list only redraws after idle, and then the same row's marker is hidden.
		assertFalse(messages.getChildAt(0).findViewById(R.id.dk_rich_message_new).isShown());

		// getNextStartedActivity takes the intent that the row click queued on the main activity,
		// and open checks that it targets RichMessageDetailActivity.
		RichMessageDetailActivity detail = open(shadowOf(main).getNextStartedActivity());
		WebView body = Screens.find(detail.getWindow().getDecorView(), WebView.class);
		// The body is loaded with loadDataWithBaseURL, so the last data passed to it must be the
		// sent HTML, unchanged.
		assertEquals("<p>Half price</p>", shadowOf(body).getLastLoadDataWithBaseURL().data);
		// The reply bar is shown on a normal, unexpired message.
		assertTrue(detail.findViewById(R.id.dk_reply_view).isShown());
	}

	@Test
	public void anExpiredMessageShowsItsOwnExpiredBody() throws Exception {
		registerUser("ann", "Ann");
		server.createUser("shop", "Shop", null, null);
		// The expiry time is already in the past and the last argument is the expired body, so the
		// detail screen must load that body instead of the normal one.
		String id = server.sendRichMessage("shop", "ann", "Summer sale", "<p>Half price</p>",
				System.currentTimeMillis() - 3600000, "<p>The sale has ended</p>");
		assertTrue(exchange());
		// Building the intent directly skips the list, so only the detail screen's choice of body
		// is under test.
		RichMessageDetailActivity detail = open(DonkyUI.getInstance().getIntentForRichMessageDetail(app, client.getRichMessage(id)));
		WebView body = Screens.find(detail.getWindow().getDecorView(), WebView.class);
		assertEquals("<p>The sale has ended</p>", shadowOf(body).getLastLoadDataWithBaseURL().data);
	}

	/**
	 * The qualifier gives a wide landscape screen, where the detail is shown in the main
	 * activity's dk_content_secondary pane instead of starting a new activity.
	 */
	@Test
	@Config(qualifiers = "sw600dp-w960dp-h600dp-land")
	public void onATabletTheMessageOpensBesideTheList() throws Exception {
		receive("Summer sale", "<p>Half price</p>");
		// This second message is sent after receive's exchange, so it needs its own exchange
		// before the list loads.
		String coats = server.sendRichMessage("shop", "ann", "Winter coats", "<p>Warm</p>");
		assertTrue(exchange());
		DonkyActivity main = Robolectric.buildActivity(DonkyActivity.class).setup().get();
		idle();
		// the newest one shows at once
		WebView body = Screens.find(main.findViewById(R.id.dk_content_secondary), WebView.class);
		assertEquals("<p>Warm</p>", shadowOf(body).getLastLoadDataWithBaseURL().data);
		// Showing the newest message in the pane marks it read with no tap.
		assertTrue(client.getRichMessage(coats).isRead());

		// Position 1 holds the sale message, which the body check below confirms.
		shadowOf(Screens.list(main, "messages")).performItemClick(1);
		idle();
		body = Screens.find(main.findViewById(R.id.dk_content_secondary), WebView.class);
		assertEquals("<p>Half price</p>", shadowOf(body).getLastLoadDataWithBaseURL().data);
		// Nothing was started: on this layout a tap replaces the pane's content.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void replyGoesToTheSenderInAConversation() throws Exception {
		String id = receive("Summer sale", "<p>Half price</p>");
		RichMessageDetailActivity detail = open(DonkyUI.getInstance().getIntentForRichMessageDetail(app, client.getRichMessage(id)));
		EditText reply = (EditText) detail.findViewById(R.id.dk_chat_message_reply);
		reply.setText("Is it on in store too?");
		detail.findViewById(R.id.dk_chat_message_send).performClick();
		// The shop receives the reply as an MSG note that holds the typed text.
		await("the reply at the shop", () -> note(server.pendingNotifications("shop"), "MSG", "Is it on in store too?"));
		// Sending clears the reply field once the message has gone out.
		assertEquals("", reply.getText().toString());
		// the conversation the reply started opens
		Intent next = shadowOf(detail).getNextStartedActivity();
		// The reply opens the conversation it started, not the message again.
		assertEquals(ConversationDetailActivity.class.getName(), next.getComponent().getClassName());
		// The client now holds exactly one conversation for display, the one the reply created.
		assertEquals(1, client.getMessageController().getConversationsForDisplay(null).getCount());
	}

	@Test
	public void forwardToAContactFromTheListAndFromTheMessage() throws Exception {
		String id = receive("Summer sale", "<p>Half price</p>");
		server.createUser("bob", "Bob", null, null);
		// A plain message from bob gives ann a contact, so the forward picker lists exactly one
		// entry.
		server.sendMessage("bob", "ann", "hi");
		assertTrue(exchange());
		DonkyActivity main = Robolectric.buildActivity(DonkyActivity.class).setup().get();
		idle();
		// The long press starts the list's action mode, whose menu offers forward for a single
		// message.
		Screens.longPress(Screens.list(main, "messages"), 0);
		Screens.choose(Screens.actionModeMenu(main), R.id.dk_action_forward);

		// the message opens to choose whom to forward it to
		RichMessageDetailActivity detail = open(shadowOf(main).getNextStartedActivity());
		// The contacts picker is a child fragment of the detail fragment, so it is found through
		// that fragment's child manager.
		ListView contacts = Screens.list(detailFragment(detail).getChildFragmentManager(), "ContactsListFragment");
		assertTrue(contacts.isShown());
		// Send stays disabled until a contact is chosen.
		assertFalse(detail.findViewById(R.id.dk_chat_message_send).isEnabled());
		shadowOf(contacts).performItemClick(0);
		((EditText) detail.findViewById(R.id.dk_chat_message_reply)).setText("Look, Bob");
		detail.findViewById(R.id.dk_chat_message_send).performClick();
		// Bob receives a RICHMSG note whose data carries the typed text as the
		// ForwardingOverlayMessage JSON field.
		await("the forwarded message at Bob's", () -> note(server.pendingNotifications("bob"), "RICHMSG", "\"ForwardingOverlayMessage\":\"Look, Bob\""));
		// The toast is checked by polling, because it appears only after the forward completes.
		await("the confirmation", () -> app.getString(R.string.dk_message_forwarded).equals(ShadowToast.getTextOfLatestToast()));

		// back to reading it, the menu offers forwarding again
		idle();
		// A completed forward returns the fragment to reading mode, which is what lets the menu
		// offer forward again.
		assertFalse(detailFragment(detail).isForwarding());
		// MENU_FORWARD switches the fragment back into forwarding mode.
		Screens.choose(Screens.optionsMenu(detail), MENU_FORWARD);
		assertTrue(detailFragment(detail).isForwarding());
		idle();
		// Bob is there to choose again
		assertEquals(1, contacts.getCount());
		assertTrue(contacts.isShown());
	}

	@Test
	public void shareFromTheListAndFromTheMessage() throws Exception {
		String id = receive("Summer sale", "<p>Half price</p>");
		// an app that shares text
		ResolveInfo sharer = new ResolveInfo();
		sharer.activityInfo = new ActivityInfo();
		sharer.activityInfo.packageName = "com.example.sharer";
		sharer.activityInfo.name = "com.example.sharer.Share";
		// Registers a text/plain ACTION_SEND handler with the shadow package manager so the share
		// chooser has a target; without it there would be nothing to choose.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), sharer);
		// Both shares must carry this link, built from the server's address and the message id.
		String url = server.getServiceUrl() + "/richmessage/" + id;

		DonkyActivity main = Robolectric.buildActivity(DonkyActivity.class).setup().get();
		idle();
		Screens.longPress(Screens.list(main, "messages"), 0);
		Screens.choose(Screens.actionModeMenu(main), R.id.dk_action_share);
		// Sharing from the list's action mode and from the detail menu must produce the same
		// chooser.
		assertShared(shadowOf(main).getNextStartedActivity(), url);

		RichMessageDetailActivity detail = open(DonkyUI.getInstance().getIntentForRichMessageDetail(app, client.getRichMessage(id)));
		Screens.choose(Screens.optionsMenu(detail), MENU_SHARE);
		assertShared(shadowOf(detail).getNextStartedActivity(), url);

		// Share events reach the server on the next exchange, so the counting happens after it.
		assertTrue(exchange());
		int shares = 0;
		for (Note n : server.clientNotifications("ann")) {
			// Each MSGSHARED note that mentions this id counts once; the list share and the menu
			// share together make two.
			shares += "MSGSHARED".equals(n.type) && n.data.contains(id) ? 1 : 0;
		}
		assertEquals(2, shares);
	}

	@Test
	public void deleteTheChosenMessages() throws Exception {
		String sale = receive("Summer sale", "<p>Half price</p>");
		String coats = server.sendRichMessage("shop", "ann", "Winter coats", "<p>Warm</p>");
		String hats = server.sendRichMessage("shop", "ann", "Hats", "<p>Hats</p>");
		assertTrue(exchange());
		DonkyActivity main = Robolectric.buildActivity(DonkyActivity.class).setup().get();
		idle();
		ListView messages = Screens.list(main, "messages");
		assertEquals(3, messages.getCount());
		// long press one, then tap the other, to choose all but the coats
		int keep = coats.equals(((RichMessage) messages.getItemAtPosition(0)).getMessageId()) ? 0
				: coats.equals(((RichMessage) messages.getItemAtPosition(1)).getMessageId()) ? 1 : 2;
		// The list order is not assumed. keep is the row that holds the coats message, which must
		// survive. The long press and the tap pick the other two rows: keep 0 gives rows 1 and 2,
		// keep 1 gives rows 0 and 2, keep 2 gives rows 0 and 1.
		Screens.longPress(messages, keep == 0 ? 1 : 0);
		shadowOf(messages).performItemClick(keep == 2 ? 1 : 2);
		idle();
		Menu actions = Screens.actionModeMenu(main);
		// forwarding and sharing take a single message
		assertFalse(actions.findItem(R.id.dk_action_forward).isVisible());
		assertFalse(actions.findItem(R.id.dk_action_share).isVisible());
		Screens.choose(actions, R.id.dk_action_delete);
		idle();

		// Deletion updates both the list and the client's store, and only the coats message
		// remains.
		assertEquals(1, messages.getCount());
		assertEquals(1, client.getRichMessageController().getMessageCount());
		assertTrue(client.getRichMessage(coats) != null);
		assertNull(client.getRichMessage(sale));
		assertNull(client.getRichMessage(hats));
	}

	@Test
	public void backAndUpAskBeforeDroppingAnUnsentReply() throws Exception {
		String id = receive("Summer sale", "<p>Half price</p>");
		// One intent is reused for three fresh activities; each open builds a new instance.
		Intent intent = DonkyUI.getInstance().getIntentForRichMessageDetail(app, client.getRichMessage(id));

		// nothing typed: up goes straight to the messages tab
		RichMessageDetailActivity detail = open(intent);
		// clickMenuItem returns true only when the activity handled the home item.
		assertTrue(shadowOf(detail).clickMenuItem(android.R.id.home));
		assertTrue(detail.isFinishing());
		Intent up = shadowOf(detail).getNextStartedActivity();
		assertEquals(DonkyActivity.class.getName(), up.getComponent().getClassName());
		// The extra asks the main activity to show its messages tab.
		assertTrue(up.getBooleanExtra(DonkyActivity.EXTRA_KEY_MESSAGES, false));

		// a reply typed: back asks first, and staying keeps it
		detail = open(intent);
		((EditText) detail.findViewById(R.id.dk_chat_message_reply)).setText("draft");
		detail.onBackPressed();
		// The negative button keeps the draft, so the activity stays open.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(detail.isFinishing());
		detail.onBackPressed();
		// The positive button discards the draft and finishes the activity.
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(detail.isFinishing());

		// up asks too, then goes up
		detail = open(intent);
		((EditText) detail.findViewById(R.id.dk_chat_message_reply)).setText("draft");
		// With a draft typed, up waits for the prompt instead of finishing at once.
		shadowOf(detail).clickMenuItem(android.R.id.home);
		assertFalse(detail.isFinishing());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(detail.isFinishing());
		// After the discard is confirmed, up still navigates to the main activity.
		assertEquals(DonkyActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	/** Registers ann and has the shop send her a rich message; returns its id. */
	private String receive(String description, String body) throws Exception {
		// Both users are created here, so other sends from the shop in a test depend on this being
		// called first, and only once.
		registerUser("ann", "Ann");
		server.createUser("shop", "Shop", null, null);
		String id = server.sendRichMessage("shop", "ann", description, body);
		assertTrue(exchange());
		return id;
	}

	private RichMessageDetailActivity open(Intent intent) {
		// Fails at once if the intent targets another screen, instead of building the wrong
		// activity.
		assertEquals(RichMessageDetailActivity.class.getName(), intent.getComponent().getClassName());
		RichMessageDetailActivity activity = Robolectric.buildActivity(RichMessageDetailActivity.class, intent).setup().get();
		// Lets the fragment's loading finish before the caller reads views.
		idle();
		return activity;
	}

	private static com.client.sdk.android.ui.richmessage.RichMessageDetailFragment detailFragment(RichMessageDetailActivity activity) {
		// The detail fragment is found by its container id, not by a tag.
		return (com.client.sdk.android.ui.richmessage.RichMessageDetailFragment) activity.getSupportFragmentManager()
				.findFragmentById(R.id.dk_rich_message_detail);
	}

	/** Answers the prompt to discard the unsent reply. */
	private void answer(int button) {
		idle();
		// Takes the most recent dialog, so it must be called after the action that shows the
		// prompt.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// Checking the message ensures this is the discard prompt and not some other dialog.
		assertEquals(app.getString(R.string.dk_chat_message_leave_message), shadowOf(dialog).getMessage().toString());
		dialog.getButton(button).performClick();
		idle();
	}

	private static void assertShared(Intent chooser, String url) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT. Its text must contain the
		// url, and the whole text becomes the failure message.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains(url));
	}

	/**
	 * Returns true at the first note of that type whose data contains the text, and false on an
	 * empty list. It is used as an await condition, so it must not throw while the note is still
	 * missing.
	 */
	private static boolean note(List<Note> notes, String type, String content) {
		for (Note n : notes) {
			if (type.equals(n.type) && n.data.contains(content)) {
				return true;
			}
		}
		return false;
	}
}
