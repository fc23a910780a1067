package com.client.sdk.android.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.view.ActionMode;
import android.widget.ListView;

import com.client.sdk.android.AppTestSupport;
import com.client.sdk.android.internal.DonkyController;

/**
 * The Chat and Contacts screens' tests: opens the app's activities as the app does and works their
 * menus, lists and dialogs; the activities opened are closed before the SDK stops.
 */
abstract class ChatContactsTestBase extends AppTestSupport {

	private final List<ActivityController<?>> opened = new ArrayList<>();

	/**
	 * Opens the activity for the intent, resumed and visible, as the system would: the screen it
	 * opens over is paused and stopped first.
	 */
	protected <T extends Activity> T open(Class<T> type, Intent intent) {
		if (!opened.isEmpty() && !top().get().isFinishing()) {
			top().pause().stop();
		}
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup().visible();
		opened.add(controller);
		idle();
		return controller.get();
	}

	/** DonkyActivity opened on a tab (extra chat or contacts). */
	protected DonkyActivity openMain(String tabExtra) {
		return open(DonkyActivity.class, new Intent(app, DonkyActivity.class).putExtra(tabExtra, true));
	}

	/** The screen opened last, which the user sees. */
	protected ActivityController<?> top() {
		return opened.get(opened.size() - 1);
	}

	/** The user goes back: the top screen finishes and the one under it comes back. */
	protected void back() {
		opened.remove(opened.size() - 1).pause().stop().destroy();
		top().restart().resume();
		idle();
	}

	@After
	public final void closeScreens() {
		for (int i = opened.size() - 1; i >= 0; i--) {
			ActivityController<?> c = opened.get(i);
			if (i == opened.size() - 1) {
				c.pause().stop();
			}
			c.destroy();
		}
		idle();
	}

	/**
	 * Starts a notification exchange, as the SDK's own triggers do, once none is running; the test
	 * then waits for what it brings to show. (A screen that marks the new messages read starts
	 * another exchange meanwhile, which can swallow the first one's completion.)
	 */
	protected void startExchange() throws Exception {
		awaitNoRunningExchange();
		client.runNotificationExchange(false, null);
	}

	/** Chooses an item of the activity's options menu (the one the action bar shows). */
	protected static void chooseMenuItem(Activity activity, int id) {
		assertTrue("menu item shown", shadowOf(activity).getOptionsMenu().findItem(id).isVisible());
		assertTrue(shadowOf(activity).getOptionsMenu().performIdentifierAction(id, 0));
		idle();
	}

	/** Long-presses a row of a tab's list, which starts its action mode. */
	protected static void longPress(ListView list, int position) {
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
		idle();
	}

	/** Chooses an item of the action mode a tab fragment started. */
	protected static void chooseActionItem(DonkyTabFragment<?, ?> fragment, int id) throws Exception {
		Field f = DonkyTabFragment.class.getDeclaredField("actionMode");
		f.setAccessible(true);
		ActionMode mode = (ActionMode) f.get(fragment);
		assertTrue("action item shown", mode.getMenu().findItem(id).isVisible());
		assertTrue(mode.getMenu().performIdentifierAction(id, 0));
		idle();
	}

	protected static AlertDialog latestDialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Chooses the item with that text in a dialog's list. */
	protected static void chooseItem(AlertDialog dialog, String text) {
		CharSequence[] items = shadowOf(dialog).getItems();
		for (int i = 0; i < items.length; i++) {
			if (text.contentEquals(items[i])) {
				shadowOf(dialog).clickOnItem(i);
				idle();
				return;
			}
		}
		throw new AssertionError("no item " + text + " in " + java.util.Arrays.toString(items));
	}

	/** Adds a contact by external id through the SDK and waits until it is stored. */
	protected void addContact(String externalId) throws Exception {
		client.getContactController().addContact(externalId);
		await("contact " + externalId, () -> isContact(externalId));
	}

	/** Whether the database holds the contact, not deleted. */
	protected static boolean isContact(String externalId) {
		try {
			com.client.sdk.android.internal.database.Contact c = DonkyController.getInstance().getDatabaseController()
					.getContactDao().queryForExternalId(externalId);
			return c != null && !c.isDeleted();
		} catch (SQLException e) {
			throw new AssertionError(e);
		}
	}
}
