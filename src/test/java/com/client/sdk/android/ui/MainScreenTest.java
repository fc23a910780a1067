/*
 * Builds DonkyActivity with Robolectric against the test server and checks its tab bar, per-tab
 * search, refresh with its timeout, the settings round trip and the new-device dialog. Each test
 * registers Ann, fills the server as needed and exchanges before it builds the screen, so the
 * lists start populated. Views are reached through the Screens helpers, and the activity's state
 * is observed through Robolectric shadows. setField changes private ClientSettings fields before
 * an activity is built, so that the activity builds its tabs from them.
 */
package com.client.sdk.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.widget.ListView;

import com.client.sdk.android.AppTestSupport;
import com.client.sdk.android.core.common.ClientSettings;
import com.client.sdk.android.internal.DonkyController;
import com.client.sdk.android.ui.settings.SettingsActivity;

/** DonkyActivity's tabs, search, refresh and settings actions, and the new-device dialog. */
public class MainScreenTest extends AppTestSupport {

	/**
	 * Each of the three tabs starts with two rows. The tab's search term matches exactly one:
	 * "sale" matches only "Summer sale", "salad" matches Bob's message and not Sally's "hi", and
	 * "sal" matches Sally and not Bob.
	 */
	@Test
	public void searchFiltersEveryTab() throws Exception {
		registerUser("ann", "Ann");
		server.createUser("shop", "Shop", null, null);
		server.createUser("bob", "Bob", null, null);
		server.createUser("sally", "Sally", null, null);
		server.sendRichMessage("shop", "ann", "Summer sale", "<p>sale</p>");
		server.sendRichMessage("shop", "ann", "Winter coats", "<p>coats</p>");
		server.sendMessage("bob", "ann", "salad tonight?");
		server.sendMessage("sally", "ann", "hi");
		// The exchange has to succeed before the activity is built, so every list opens already
		// filled.
		assertTrue(exchange());

		DonkyActivity activity = Robolectric.buildActivity(DonkyActivity.class).setup().get();
		idle();
		ActionBar bar = activity.getSupportActionBar();
		assertEquals(ActionBar.NAVIGATION_MODE_TABS, bar.getNavigationMode());
		// These arrays are parallel and indexed by tab position: the fragment tag, the expected
		// title and the search term for that tab.
		String[] tags = { "messages", "chat", "contacts" };
		String[] titles = { "Messages", "Chat", "Contacts" };
		String[] searches = { "sale", "salad", "sal" };
		assertEquals(tags.length, bar.getTabCount());
		for (int tab = 0; tab < tags.length; tab++) {
			bar.getTabAt(tab).select();
			idle();
			assertEquals(titles[tab], bar.getTitle());
			ListView list = Screens.list(activity, tags[tab]);
			assertEquals(2, list.getCount());
			// the tab's menu comes with a search view of its own
			SearchView search = Screens.find(activity.getWindow().getDecorView(), SearchView.class);
			search.setIconified(false);
			// Passing false sets the query without submitting it. Filtering follows the text
			// alone.
			search.setQuery(searches[tab], false);
			idle();
			assertEquals(tags[tab], 1, list.getCount());
			// choosing the row and ending the choice keeps the search
			Screens.longPress(list, 0);
			activity.findViewById(R.id.action_mode_close_button).performClick();
			idle();
			assertEquals(tags[tab], 1, list.getCount());
		}
		// leaving a tab ends its search
		bar.getTabAt(0).select();
		idle();
		assertEquals(2, Screens.list(activity, "messages").getCount());
	}

	@Test
	public void tabsFollowTheirSettings() throws Exception {
		registerUser("ann", "Ann");
		ClientSettings settings = DonkyController.getInstance().getConfigurationController().getClientSettings();

		// Each flag is set before an activity is built. Turning chat off leaves two tabs, with
		// Contacts second.
		setField(settings, "appChatEnabled", false);
		ActionBar bar = Robolectric.buildActivity(DonkyActivity.class).setup().get().getSupportActionBar();
		assertEquals(2, bar.getTabCount());
		assertEquals("Contacts", bar.getTabAt(1).getText());

		setField(settings, "appChatEnabled", true);
		// With navigation off the screen uses standard mode and shows only the messages list.
		setField(settings, "navigationEnabled", false);
		DonkyActivity activity = Robolectric.buildActivity(DonkyActivity.class).setup().get();
		idle();
		// the messages list alone, without tabs
		assertEquals(ActionBar.NAVIGATION_MODE_STANDARD, activity.getSupportActionBar().getNavigationMode());
		assertTrue(Screens.shows(activity, "messages"));
		// and back to it from the settings
		Screens.choose(Screens.optionsMenu(activity), R.id.dk_action_settings);
		SettingsActivity settingsScreen = Robolectric.buildActivity(SettingsActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		// android.R.id.home is the up button. Settings starts a fresh DonkyActivity, which must
		// again show messages.
		shadowOf(settingsScreen).clickMenuItem(android.R.id.home);
		DonkyActivity back = Robolectric.buildActivity(DonkyActivity.class, shadowOf(settingsScreen).getNextStartedActivity()).setup().get();
		idle();
		assertTrue(Screens.shows(back, "messages"));
	}

	@Test
	public void refreshBringsNewMessages() throws Exception {
		registerUser("ann", "Ann");
		server.createUser("shop", "Shop", null, null);
		DonkyActivity activity = Robolectric.buildActivity(DonkyActivity.class).setup().get();
		idle();
		ListView messages = Screens.list(activity, "messages");
		assertEquals(0, messages.getCount());

		server.sendRichMessage("shop", "ann", "Summer sale", "<p>sale</p>");
		Screens.choose(Screens.optionsMenu(activity), R.id.dk_action_refresh);
		// The list is hidden while the refresh progress shows, so the wait needs both the new row
		// and the list visible again.
		await("the new message in the list, after the progress", () -> messages.getCount() == 1 && messages.isShown());

		// one that gets no answer shows the progress until it times out, and then tells the user
		server.stop();
		Screens.choose(Screens.optionsMenu(activity), R.id.dk_action_refresh);
		idle();
		assertFalse(messages.isShown());
		// Advances the main looper's clock by 60 seconds and runs the tasks that fall due. The
		// exchange timeout must expire within that span for the alert to appear.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals(app.getString(R.string.dk_notification_exchange_timeout), shadowOf(alert).getMessage().toString());
		assertTrue(messages.isShown());
	}

	@Test
	public void settingsOpensAndUpReturnsToTheTab() throws Exception {
		registerUser("ann", "Ann");
		DonkyActivity activity = Robolectric.buildActivity(DonkyActivity.class).setup().get();
		idle();
		// Selects the second tab, so the settings intent must carry 1 as EXTRA_KEY_TAB.
		activity.getSupportActionBar().getTabAt(1).select();
		idle();

		Screens.choose(Screens.optionsMenu(activity), R.id.dk_action_settings);
		// Settings is started for a result. The selected tab index travels in the intent so that
		// up can restore it.
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(SettingsActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(1, started.intent.getIntExtra(DonkyActivity.EXTRA_KEY_TAB, -1));

		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started.intent).setup().get();
		idle();
		assertTrue(shadowOf(settings).clickMenuItem(android.R.id.home));
		assertTrue(settings.isFinishing());
		Intent up = shadowOf(settings).getNextStartedActivity();
		assertEquals(DonkyActivity.class.getName(), up.getComponent().getClassName());
		DonkyActivity back = Robolectric.buildActivity(DonkyActivity.class, up).setup().get();
		idle();
		// The new DonkyActivity reads the tab extra from the up intent and selects the same tab.
		assertEquals(1, back.getSupportActionBar().getSelectedNavigationIndex());
	}

	/**
	 * The first announcement is shown when the screen opens, and acknowledging it empties the
	 * client's pending new-device registrations. The second arrives while the screen shows. It is
	 * left unacknowledged, so the settings screen shows it again.
	 */
	@Test
	public void newDeviceDialogOnEveryScreen() throws Exception {
		registerUser("ann", "Ann");
		server.announceNewDevice("ann", "Pixel 9", "Android 15");
		assertTrue(exchange());

		ActivityController<DonkyActivity> main = Robolectric.buildActivity(DonkyActivity.class).setup();
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("New device", shadowOf(dialog).getTitle().toString());
		String message = shadowOf(dialog).getMessage().toString();
		assertTrue(message, message.contains("Pixel 9") && message.contains("Android 15"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertEquals(0, client.getNewDeviceRegistrations().getCount());

		// one that arrives while the screen shows
		server.announceNewDevice("ann", "Tab S9", "Android 14");
		assertTrue(exchange());
		// Requires a different dialog instance from the acknowledged one, and it must be showing.
		await("the second dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != dialog
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Tab S9"));

		// not acknowledged: the next screen shows it again
		main.pause().stop();
		// Clears Robolectric's record of dialogs, so getLatestAlertDialog can only return one that
		// the settings screen raises.
		ShadowAlertDialog.reset();
		Robolectric.buildActivity(SettingsActivity.class).setup();
		idle();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Tab S9"));
	}

	private static void setField(Object target, String name, Object value) throws Exception {
		// getDeclaredField looks only at the runtime class's own fields, not inherited ones, and
		// throws NoSuchFieldException for an unknown name. setAccessible lets the private field be
		// written.
		Field f = target.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(target, value);
	}
}
