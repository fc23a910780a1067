/*
 * End-to-end Robolectric tests of the chat UI against the test server. Each test creates server
 * users, registers "ann" on the device, then drives DonkyActivity's Chat tab and
 * ConversationDetailActivity through the base class's screen stack. Results are checked on both
 * sides: notifications the server holds for recipients, group membership, stored conversation
 * threads, and what the message list or toasts show. Most checks poll with await because sending
 * and exchanges finish in the background. Native graphics makes bitmaps real, so image widths,
 * decoded files and the zoom matrix can be measured. Private helpers build multi-touch events,
 * search view trees and pick contacts.
 */
package com.client.sdk.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.client.sdk.android.core.message.ConversationThread;
import com.client.sdk.android.core.message.ConversationThreadType;
import com.client.sdk.android.internal.DonkyController;
import com.client.sdk.android.ui.chat.ChatMessageAttachmentView;
import com.client.sdk.android.ui.chat.ConversationDetailActivity;
import com.client.sdk.android.ui.chat.ConversationDetailFragment;
import com.client.sdk.android.ui.chat.ConversationListFragment;
import com.client.sdk.android.ui.contacts.ContactsListFragment;
import com.client.sdk.android.ui.utils.ChatImageAttachmentView;
import com.client.sdk.android.ui.utils.TouchImageView;

/** The Chat tab and ConversationDetailActivity, for a registered user against the server. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatScreenTest extends ChatContactsTestBase {

	/**
	 * Ann starts a new conversation with Bob from the Chat tab's menu. Bob's answer must land in
	 * that same conversation, which is checked by comparing conversation ids before and after the
	 * exchange.
	 */
	@Test
	public void newMessageToAPickedContactIsSentAndTheAnswerShows() throws Exception {
		server.createUser("bob", "Bob", null, null);
		registerUser("ann", "Ann");
		addContact("bob");
		DonkyActivity main = openMain(DonkyActivity.EXTRA_KEY_CHAT);
		chooseMenuItem(main, R.id.dk_action_create_message);
		// The menu starts the detail screen for a result. The test takes that intent from the
		// shadow and opens it on the stack, so main is paused under it.
		ConversationDetailActivity detail = open(ConversationDetailActivity.class,
				shadowOf(main).getNextStartedActivityForResult().intent);

		// no recipient yet: the contact picker shows and nothing can be sent
		View picker = detail.findViewById(R.id.dk_contact_list_fragment_container);
		assertTrue(picker.isShown());
		assertFalse(detail.findViewById(R.id.dk_chat_message_send).isEnabled());
		// Picking the one recipient closes the picker and fills the To row, which chosen() reads
		// back.
		pick(detail, "Bob");
		assertFalse(picker.isShown());
		assertEquals("Bob", chosen(detail));

		send(detail, "Hello Bob");
		// Type MSG marks a one-to-one message. received() reads the server's pending
		// notifications, so this proves the send reached the server, not any device of Bob's.
		await("the message at the server", () -> received("bob", "MSG", "Hello Bob"));
		ConversationThread thread = detailFragment(detail).getConversation();
		assertNotNull(thread);
		await("the message on the screen", () -> shows(detail, "Hello Bob"));

		server.sendMessage("bob", "ann", "Hello Ann");
		startExchange();
		await("the answer on the screen", () -> shows(detail, "Hello Ann"));
		// The answer must be threaded into the conversation the send created, not a new one.
		assertEquals(thread.getConversationId(), detailFragment(detail).getConversation().getConversationId());
	}

	@Test
	public void groupConversationWithTwoPickedContacts() throws Exception {
		server.createUser("bob", "Bob", null, null);
		server.createUser("carol", "Carol", null, null);
		registerUser("ann", "Ann");
		addContact("bob");
		addContact("carol");
		DonkyActivity main = openMain(DonkyActivity.EXTRA_KEY_CHAT);
		chooseMenuItem(main, R.id.dk_action_create_message);
		ConversationDetailActivity detail = open(ConversationDetailActivity.class,
				shadowOf(main).getNextStartedActivityForResult().intent);
		pick(detail, "Bob");
		// The add button reopens the picker so that a second recipient can be chosen.
		detail.findViewById(R.id.dk_contact_to_add).performClick();
		idle();
		pick(detail, "Carol");

		send(detail, "Hello both");
		// Two recipients make the send a group message, so each recipient is sent GROUPMSG instead
		// of MSG.
		await("the group message at the server", () -> received("bob", "GROUPMSG", "Hello both")
				&& received("carol", "GROUPMSG", "Hello both"));
		// The server's group id is stored on the thread, so it is looked up by the screen's
		// conversation id.
		String groupId = DonkyController.getInstance().getDatabaseController().getConversationThreadDao()
				.queryForId(detailFragment(detail).getConversation().getConversationId()).getGroupId();
		// Compared as sets, so the order in which the server lists members does not matter. Ann,
		// the sender, must be a member too.
		assertEquals(new HashSet<>(Arrays.asList("ann", "bob", "carol")), new HashSet<>(server.groupMembers(groupId)));

		server.sendGroupMessage("carol", groupId, "Hi from Carol");
		startExchange();
		await("carol's message on the screen", () -> shows(detail, "Hi from Carol"));
	}

	@Test
	public void peopleAddedToAChatStartAGroupAndJoinAGroup() throws Exception {
		server.createUser("bob", "Bob", null, null);
		server.createUser("carol", "Carol", null, null);
		server.createUser("dave", "Dave", null, null);
		registerUser("ann", "Ann");
		addContact("carol");
		addContact("dave");
		server.sendMessage("bob", "ann", "Hello Ann");
		// Pulls Bob's message, so the Chat tab holds exactly one conversation, at position 0.
		exchange();
		ConversationDetailActivity chat = openConversation(0);
		ConversationThread single = detailFragment(chat).getConversation();

		// one-to-one plus Carol: a new group, opened on its own screen; the chat stays one-to-one
		chat.findViewById(R.id.dk_contact_to_add).performClick();
		idle();
		pick(chat, "Carol");
		send(chat, "Hello group");
		await("the group message at the server", () -> received("bob", "GROUPMSG", "Hello group")
				&& received("carol", "GROUPMSG", "Hello group"));
		// Adding someone to a one-to-one chat does not turn it into a group. This screen keeps the
		// Single thread, and a new detail screen is started for the group.
		assertEquals(single.getConversationId(), detailFragment(chat).getConversation().getConversationId());
		assertEquals(ConversationThreadType.Single, detailFragment(chat).getConversation().getType());
		ConversationDetailActivity group = open(ConversationDetailActivity.class, shadowOf(chat).getNextStartedActivity());
		ConversationThread groupThread = detailFragment(group).getConversation();
		assertEquals(ConversationThreadType.Group, groupThread.getType());

		// the group plus Dave: Dave joins it
		group.findViewById(R.id.dk_contact_to_add).performClick();
		idle();
		pick(group, "Dave");
		send(group, "Welcome Dave");
		// Only Dave's notification is awaited. The membership check below then covers Bob and
		// Carol staying in.
		await("dave's welcome", () -> received("dave", "GROUPMSG", "Welcome Dave"));
		String groupId = DonkyController.getInstance().getDatabaseController().getConversationThreadDao()
				.queryForId(groupThread.getConversationId()).getGroupId();
		// Dave joins the existing group: same group id, four members.
		assertEquals(new HashSet<>(Arrays.asList("ann", "bob", "carol", "dave")), new HashSet<>(server.groupMembers(groupId)));
	}

	@Test
	public void sendingOverTheMessageRateIsRefusedWithTheRateMessage() throws Exception {
		server.createUser("bob", "Bob", null, null);
		registerUser("ann", "Ann");
		server.sendMessage("bob", "ann", "Hello Ann");
		exchange();
		// Set only after Ann's exchange, so only her sends are limited. With a limit of one per
		// minute, "one" passes and "two" is refused.
		server.setMaxMessagesPerMinute(1);
		ConversationDetailActivity detail = openConversation(0);
		// Read from the configuration so the toasts can be compared with the exact text the SDK
		// shows.
		String rateMessage = client.getConfigurationController().getMessageRateExceededMessage();

		send(detail, "one");
		await("the first at the server", () -> received("bob", "MSG", "one"));
		// the server refuses the second: it is held, and the screen says why
		send(detail, "two");
		await("the rate message", () -> rateMessage.equals(ShadowToast.getTextOfLatestToast()));
		// The held message's row shows the failed-on-hold state string in the message list.
		await("the second shown held", () -> shows(detail, app.getString(R.string.dk_chat_state_failed_on_hold)));
		// while held, the next is refused at once
		ShadowToast.reset();
		send(detail, "three");
		// No await here: while a message is held, the refusal happens during send()'s idle()
		// without reaching the server.
		assertEquals(rateMessage, ShadowToast.getTextOfLatestToast());
		assertFalse(received("bob", "MSG", "two") || received("bob", "MSG", "three"));
	}

	@Test
	public void leavingAnUnsentReplyAsksFirst() throws Exception {
		server.createUser("bob", "Bob", null, null);
		registerUser("ann", "Ann");
		server.sendMessage("bob", "ann", "Hello Ann");
		exchange();
		ConversationDetailActivity detail = openConversation(0);
		((EditText) detail.findViewById(R.id.dk_chat_message_reply)).setText("Not sent yet");

		// With unsent text in the reply box, back asks for confirmation instead of finishing.
		detail.onBackPressed();
		AlertDialog ask = latestDialog();
		assertEquals(app.getString(R.string.dk_chat_message_leave_message), shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // stay
		idle();
		assertFalse(detail.isFinishing());

		// back again, and leave
		detail.onBackPressed();
		// The positive button leaves, so the activity is finishing afterwards.
		latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(detail.isFinishing());
	}

	@Test
	public void deleteInTheChatTabRemovesTheConversationsAndLeavesTheGroup() throws Exception {
		server.createUser("bob", "Bob", null, null);
		server.createUser("carol", "Carol", null, null);
		registerUser("ann", "Ann");
		addContact("carol");
		server.sendMessage("bob", "ann", "Hello Ann");
		exchange();
		// The group is made through the message controller rather than the UI. The Chat tab then
		// lists two conversations: Bob's one-to-one and the group.
		ConversationThread group = client.getMessageController().sendMessage(
				client.getContactController().getContacts(Arrays.asList("bob", "carol")), "Hello both", new java.util.ArrayList<>());
		await("the group at the server", () -> received("carol", "GROUPMSG", "Hello both"));
		String groupId = DonkyController.getInstance().getDatabaseController().getConversationThreadDao()
				.queryForId(group.getConversationId()).getGroupId();
		DonkyActivity main = openMain(DonkyActivity.EXTRA_KEY_CHAT);
		ConversationListFragment chats = (ConversationListFragment) main.getSupportFragmentManager()
				.findFragmentByTag(DonkyActivity.EXTRA_KEY_CHAT);
		ListView list = chats.getListView();
		assertEquals(2, list.getCount());

		// The long press starts the action mode with row 0 selected. While the mode is on, tapping
		// row 1 selects it instead of opening it, so delete covers both.
		longPress(list, 0);
		shadowOf(list).performItemClick(1); // adds the second to the selection
		chooseActionItem(chats, R.id.dk_action_delete);
		await("the list emptied", () -> list.getCount() == 0);
		assertEquals(0, client.getMessageController().getConversationCount());
		// Deleting the group conversation takes Ann out of the group at the server. This is polled
		// because it finishes after the list empties.
		await("ann out of the group", () -> !server.groupMembers(groupId).contains("ann"));
	}

	@Test
	public void attachAChosenPictureAndAPhotoAndSendThem() throws Exception {
		server.createUser("bob", "Bob", null, null);
		registerUser("ann", "Ann");
		server.sendMessage("bob", "ann", "Send me pictures");
		exchange();
		ConversationDetailActivity detail = openConversation(0);
		ViewGroup attachments = (ViewGroup) detail.findViewById(R.id.dk_chat_message_attachments);

		// choose a picture
		File picture = picture(new File(app.getCacheDir(), "chosen.png"), 0xff3366cc);
		attach(detail, R.string.dk_chat_message_attach_choose);
		Intent pick = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// Plays the system picker: RESULT_OK with the file's URI as the result data.
		shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		// Attached only once the thumbnail exists and its progress view is GONE, so the later tap
		// hits a finished attachment.
		await("the chosen picture attached", () -> attachments.getChildCount() == 1
				&& attachments.getChildAt(0).findViewById(android.R.id.progress).getVisibility() == View.GONE);
		// its thumbnail shows it full size
		attachments.getChildAt(0).performClick();
		idle();
		chooseItem(latestDialog(), app.getString(R.string.dk_chat_message_attached_view));
		ChatMessageAttachmentView viewer = open(ChatMessageAttachmentView.class, shadowOf(detail).getNextStartedActivity());
		// An intrinsic width of 40 matches the chosen 40×30 picture.
		assertEquals(40, ((ImageView) viewer.findViewById(R.id.dk_chat_message_attachment_imageview)).getDrawable().getIntrinsicWidth());
		// Destroys the viewer and resumes the detail screen, so the next attach works on it.
		back();

		// take a photo: the camera writes it where the intent says
		attach(detail, R.string.dk_chat_message_attach_take_photo);
		Intent capture = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// Plays the camera: writes a 64×48 JPEG to the URI the intent gave, then returns RESULT_OK
		// with no data, because the photo is already where the screen expects it.
		try (OutputStream out = app.getContentResolver().openOutputStream(
				(Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(detail).receiveResult(capture, Activity.RESULT_OK, null);
		idle();
		// Two thumbnails: the chosen picture and the photo. This is checked straight after idle(),
		// without polling.
		assertEquals(2, attachments.getChildCount());

		send(detail, "Two pictures");
		// The server counts Ann's uploaded assets. Two means both attachments were uploaded.
		await("two assets uploaded", () -> server.assetIds("ann").size() == 2);
		// The message notification must carry the text and every one of Ann's asset ids.
		await("the message with both at the server", () -> server.pendingNotifications("bob").stream()
				.anyMatch(n -> "MSG".equals(n.type) && n.data.contains("Two pictures")
						&& server.assetIds("ann").stream().allMatch(n.data::contains)));
		// Sending clears the attachment strip.
		assertEquals(0, attachments.getChildCount());
	}

	@Test
	public void pictureOfAMessageOpensZoomableAndIsSavedAndShared() throws Exception {
		server.createUser("bob", "Bob", null, null);
		registerUser("ann", "Ann");
		addContact("bob");
		// A 200×100 JPEG sent through the controller rather than the UI. It is Ann's only asset,
		// so index 0 below is its id.
		File photo = new File(app.getCacheDir(), "photo.jpg");
		try (OutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		client.getMessageController().sendMessageWithAttachments(
				client.getContactController().getContacts(Arrays.asList("bob")), "A picture", Arrays.asList(photo));
		await("the picture at the server", () -> received("bob", "MSG", "A picture"));
		String assetId = server.assetIds("ann").get(0);

		ConversationDetailActivity detail = openConversation(0);
		ListView messages = (ListView) detail.findViewById(android.R.id.list);
		// The attachment is a view nested inside the message row, so the search walks the rows
		// recursively.
		View attachment = find(messages, ChatImageAttachmentView.class);
		attachment.performClick();
		Intent view = shadowOf(detail).getNextStartedActivity();
		// The viewer gets the asset id rather than a file, and downloads the picture itself.
		assertEquals(assetId, view.getStringExtra(ChatMessageAttachmentView.ATTACHMENT_VIEW_ASSET_ID_KEY));
		ChatMessageAttachmentView viewer = open(ChatMessageAttachmentView.class, view);
		TouchImageView image = (TouchImageView) viewer.findViewById(R.id.dk_chat_message_attachment_imageview);
		// The options menu can be null before the viewer's first menu pass, so it is checked
		// before findItem. The test waits until Save is enabled.
		await("the picture downloaded", () -> image.getDrawable() != null && image.isShown()
				&& shadowOf(viewer).getOptionsMenu() != null && shadowOf(viewer).getOptionsMenu().findItem(R.id.dk_action_save).isEnabled());
		// A width of 200 matches the sent 200×100 picture.
		assertEquals(200, image.getDrawable().getIntrinsicWidth());

		// two fingers spread far apart: the zoom stops at four times the fitted size
		float fitted = scale(image);
		pinch(image, 100, 1000);
		assertEquals(4 * fitted, scale(image), 0.01f);

		// saved to the external storage, once there is one
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		chooseMenuItem(viewer, R.id.dk_action_save);
		assertEquals(app.getString(R.string.dk_chat_message_attachment_image_sd_failed_save), ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		chooseMenuItem(viewer, R.id.dk_action_save);
		assertEquals(app.getString(R.string.dk_chat_message_attachment_image_saved), ShadowToast.getTextOfLatestToast());
		File[] saved = new File(Environment.getExternalStorageDirectory(),
				app.getString(R.string.dk_chat_message_attachment_image_save_dir)).listFiles();
		assertEquals(1, saved.length);
		assertTrue(BitmapFactory.decodeFile(saved[0].getPath()).getWidth() > 0);

		// share with an app that takes pictures: it gets the downloaded file
		ComponentName gallery = new ComponentName("com.example.gallery", "com.example.gallery.Share");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(gallery);
		IntentFilter sends = new IntentFilter(Intent.ACTION_SEND);
		sends.addDataType("image/*");
		sends.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(gallery, sends);
		// Rebuilds the options menu so the share item picks up the newly registered app.
		viewer.supportInvalidateOptionsMenu();
		idle();
		MenuItem share = shadowOf(viewer).getOptionsMenu().findItem(R.id.dk_action_share);
		assertTrue(share.isEnabled());
		shadowOf(viewer).getOptionsMenu().performIdentifierAction(R.id.dk_action_share, 0); // lists the apps
		idle();
		// Item 0 of the share submenu is the only registered target.
		share.getSubMenu().performIdentifierAction(share.getSubMenu().getItem(0).getItemId(), 0);
		idle();
		Intent shared = shadowOf(app).getNextStartedActivity();
		assertEquals(gallery, shared.getComponent());
		Uri stream = shared.getParcelableExtra(Intent.EXTRA_STREAM);
		// The shared stream is the asset's cache file, the downloaded copy rather than the
		// original photo.
		assertEquals(client.getAssetController().getAssetCacheFile(assetId), new File(stream.getPath()));
	}

	/**
	 * Reads the horizontal scale of the image matrix, which the test uses as the current zoom.
	 */
	private static float scale(TouchImageView image) {
		float[] values = new float[9];
		image.getImageMatrix().getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/** Two fingers put down the given distance apart across the view's centre, then moved apart to the other. */
	private static void pinch(View view, float from, float to) {
		// Fingers sit at x ± d/2 on the centre line. For a pinch from 100 to 1000, step i has d =
		// 100 + 90i, so 190, 280, … up to 1000 at i = 10.
		float x = view.getWidth() / 2f;
		float y = view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, x, y, x, y, 1));
		// Pointer index 1, shifted into the action's index bits, marks the second finger as the
		// one going down.
		view.dispatchTouchEvent(touch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				x - from / 2, y, x + from / 2, y, 2));
		// Ten MOVE events, 20 ms apart, widen the spacing in equal steps.
		for (int i = 1; i <= 10; i++) {
			float d = from + (to - from) * i / 10;
			view.dispatchTouchEvent(touch(t + 20 * i, MotionEvent.ACTION_MOVE, x - d / 2, y, x + d / 2, y, 2));
		}
		// The second finger lifts at t+220 and the first at t+240, reversing the order they went
		// down.
		view.dispatchTouchEvent(touch(t + 220, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				x - to / 2, y, x + to / 2, y, 2));
		// With one pointer, only the first coordinates are used, so the last finger lifts where it
		// stood.
		view.dispatchTouchEvent(touch(t + 240, MotionEvent.ACTION_UP, x - to / 2, y, x - to / 2, y, 1));
	}

	/**
	 * Pointer ids 0 and 1 stay the same in every event, so the detector can follow each finger
	 * from move to move.
	 */
	private static MotionEvent touch(long time, int action, float x0, float y0, float x1, float y1, int pointers) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
		for (int i = 0; i < pointers; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = i == 0 ? x0 : x1;
			coords[i].y = i == 0 ? y0 : y1;
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		// Each event uses its own time as both down time and event time, with meta, button,
		// device, edge, source and flag values of 0 and a precision of 1.
		return MotionEvent.obtain(time, time, action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** The first view of that type in the list's rows. */
	private static View find(ViewGroup group, Class<? extends View> type) {
		// Depth-first in child order. Returns the first match, or null when nothing matches.
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (type.isInstance(child)) {
				return child;
			}
			if (child instanceof ViewGroup) {
				View found = find((ViewGroup) child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Opens the Chat tab, taps the row, and opens the detail screen it starts for a result,
	 * leaving main under it on the stack.
	 */
	private ConversationDetailActivity openConversation(int position) {
		DonkyActivity main = openMain(DonkyActivity.EXTRA_KEY_CHAT);
		ConversationListFragment chats = (ConversationListFragment) main.getSupportFragmentManager()
				.findFragmentByTag(DonkyActivity.EXTRA_KEY_CHAT);
		shadowOf(chats.getListView()).performItemClick(position);
		return open(ConversationDetailActivity.class, shadowOf(main).getNextStartedActivityForResult().intent);
	}

	/** Taps the attach button and chooses an option of its dialog. */
	private void attach(ConversationDetailActivity detail, int option) {
		detail.findViewById(R.id.dk_chat_message_attach).performClick();
		idle();
		chooseItem(latestDialog(), app.getString(option));
	}

	/**
	 * Fills the whole bitmap with one colour and saves it lossless. PNG ignores the quality value.
	 */
	private static File picture(File file, int color) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	private static ConversationDetailFragment detailFragment(ConversationDetailActivity detail) {
		// The detail fragment sits in the activity layout under that container id.
		return (ConversationDetailFragment) detail.getSupportFragmentManager().findFragmentById(R.id.dk_conversation_detail);
	}

	/** Taps the contact of that name in the conversation's contact picker. */
	private static void pick(ConversationDetailActivity detail, String name) {
		// The picker is a child fragment of the detail fragment, found by this tag.
		ContactsListFragment picker = (ContactsListFragment) detailFragment(detail).getChildFragmentManager()
				.findFragmentByTag("ContactsListFragment");
		assertTrue(picker.getView().isShown());
		// Gives -1 when no row shows the name, which the next assertion reports.
		int position = shadowOf(picker.getListView()).findIndexOfItemContainingText(name);
		assertTrue(name + " offered", position >= 0);
		shadowOf(picker.getListView()).performItemClick(position);
		idle();
	}

	/** The names of the chosen recipients, as the screen shows them. */
	private static String chosen(ConversationDetailActivity detail) {
		ViewGroup to = (ViewGroup) detail.findViewById(R.id.dk_contact_to_list);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < to.getChildCount(); i++) {
			// Only children with the chosen-recipient id hold names. Other children of the row are
			// skipped, and names are joined as "Bob, Carol".
			if (to.getChildAt(i).getId() == R.id.dk_contact_to_chosen) {
				names.append(names.length() > 0 ? ", " : "").append(((TextView) to.getChildAt(i)).getText());
			}
		}
		return names.toString();
	}

	private static void send(ConversationDetailActivity detail, String text) {
		((EditText) detail.findViewById(R.id.dk_chat_message_reply)).setText(text);
		View send = detail.findViewById(R.id.dk_chat_message_send);
		// Send stays disabled until there is a recipient, so sending with no recipient fails here.
		assertTrue("send enabled", send.isEnabled());
		send.performClick();
		idle();
	}

	/** Whether the conversation's message list shows the text. */
	private static boolean shows(ConversationDetailActivity detail, String text) {
		// Searches the text of the list's rows for the given text.
		return shadowOf((ListView) detail.findViewById(android.R.id.list)).findIndexOfItemContainingText(text) >= 0;
	}

	/** Whether the server holds a notification of that type with that body for the user's devices. */
	private boolean received(String user, String type, String body) {
		// Matches the whole JSON Body value, not any substring. For example, "one" does not match
		// a body of "one more".
		return server.pendingNotifications(user).stream()
				.anyMatch(n -> type.equals(n.type) && n.data.contains("\"Body\":\"" + body + "\""));
	}
}
