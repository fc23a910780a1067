package com.client.sdk.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.client.sdk.android.AppTestSupport;
import com.client.sdk.android.server.MessagingServer;
import com.client.sdk.android.ui.richmessage.RichMessageDetailActivity;

/** A11: the Messages tab and RichMessageDetailActivity. */
public class RichMessageScreenTest extends AppTestSupport {

	@Test
	public void openMarksReadAndReplyReachesTheSender() throws Exception {
		registerUser("ann", "Ann");
		server.createUser("shop", "Shop", null, null);
		String messageId = server.sendRichMessage("shop", "ann", "Summer sale", "<p>Half price</p>");
		assertTrue(exchange());

		DonkyActivity main = Robolectric.buildActivity(DonkyActivity.class).setup().get();
		idle();
		ListView messages = Screens.list(main, "messages");
		assertEquals(1, messages.getCount());
		shadowOf(messages).performItemClick(0);
		idle();
		Intent detail = shadowOf(main).getNextStartedActivity();
		System.out.println("DETAIL " + detail);
		await("the read receipt", () -> {
			for (MessagingServer.Note n : server.clientNotifications("ann")) {
				System.out.println("NOTE " + n);
				if ("MSGREAD".equals(n.type)) return true;
			}
			return false;
		});

		ActivityController<RichMessageDetailActivity> dc = Robolectric.buildActivity(RichMessageDetailActivity.class, detail).setup();
		RichMessageDetailActivity activity = dc.get();
		idle();
		WebView web = Screens.find(activity.getWindow().getDecorView(), WebView.class);
		System.out.println("WEB " + shadowOf(web).getLastLoadDataWithBaseURL().data);
		EditText reply = (EditText) activity.findViewById(R.id.dk_chat_message_reply);
		reply.setText("Is it on in store too?");
		activity.findViewById(R.id.dk_chat_message_send).performClick();
		idle();
		System.out.println("NEXT " + shadowOf(activity).getNextStartedActivity());
		await("the reply at the shop", () -> {
			for (MessagingServer.Note n : server.pendingNotifications("shop")) {
				System.out.println("SHOP " + n);
				if ("MSG".equals(n.type)) return true;
			}
			return false;
		});
	}

	@Test
	public void forwardToAContact() throws Exception {
		registerUser("ann", "Ann");
		server.createUser("shop", "Shop", null, null);
		server.createUser("bob", "Bob", null, null);
		server.sendRichMessage("shop", "ann", "Summer sale", "<p>Half price</p>");
		server.sendMessage("bob", "ann", "hi");
		assertTrue(exchange());

		DonkyActivity main = Robolectric.buildActivity(DonkyActivity.class).setup().get();
		idle();
		ListView messages = Screens.list(main, "messages");
		Screens.longPress(messages, 0);
		idle();
		android.view.Menu menu = Screens.actionModeMenu(main);
		for (int i = 0; i < menu.size(); i++) System.out.println("ITEM " + menu.getItem(i).getTitle() + " " + menu.getItem(i).isVisible());
		Screens.choose(menu, R.id.dk_action_forward);
		idle();
		Intent forward = shadowOf(main).getNextStartedActivity();
		System.out.println("FWD " + forward + " " + forward.getExtras().keySet());
		RichMessageDetailActivity activity = Robolectric.buildActivity(RichMessageDetailActivity.class, forward).setup().get();
		idle();
		ListView contacts = Screens.list(activity.getSupportFragmentManager().findFragmentById(R.id.dk_rich_message_detail).getChildFragmentManager(), "ContactsListFragment");
		System.out.println("CONTACTS " + contacts.getCount() + " shown " + contacts.isShown());
		shadowOf(contacts).performItemClick(0);
		idle();
		System.out.println("CONTACTS shown " + contacts.isShown() + " send " + activity.findViewById(R.id.dk_chat_message_send).isEnabled());
		((EditText) activity.findViewById(R.id.dk_chat_message_reply)).setText("Look, Bob");
		activity.findViewById(R.id.dk_chat_message_send).performClick();
		await("the forwarded message at Bob's", () -> {
			for (MessagingServer.Note n : server.pendingNotifications("bob")) {
				System.out.println("BOB " + n);
				if ("RICHMSG".equals(n.type)) return true;
			}
			return false;
		});
		await("toast", () -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null);
		System.out.println("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	@Test
	@org.robolectric.annotation.Config(shadows = ShadowUpNavigation.class)
	public void upAndBack() throws Exception {
		registerUser("ann", "Ann");
		server.createUser("shop", "Shop", null, null);
		String id = server.sendRichMessage("shop", "ann", "Summer sale", "<p>Half price</p>");
		assertTrue(exchange());
		Intent intent = DonkyUI.getInstance().getIntentForRichMessageDetail(app, client.getRichMessage(id));
		ActivityController<RichMessageDetailActivity> dc = Robolectric.buildActivity(RichMessageDetailActivity.class, intent).setup();
		RichMessageDetailActivity activity = dc.get();
		idle();
		((EditText) activity.findViewById(R.id.dk_chat_message_reply)).setText("draft");
		activity.onBackPressed();
		idle();
		android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("DIALOG " + shadowOf(d).getMessage() + " showing " + d.isShowing());
		d.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		System.out.println("FINISHING " + activity.isFinishing());
		System.out.println("CLICK " + shadowOf(activity).clickMenuItem(android.R.id.home));
		idle();
		d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("DIALOG " + shadowOf(d).getMessage() + " showing " + d.isShowing());
		d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent up = shadowOf(activity).getNextStartedActivity();
		System.out.println("UP " + up + " " + (up == null ? null : up.getExtras()) + " FINISHING " + activity.isFinishing());
	}
}
