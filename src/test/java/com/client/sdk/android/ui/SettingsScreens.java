/*
 * Helpers for the settings and tags screens that, unlike Screens, advance the main looper after
 * each action, so posted work and list layout finish before the next lookup. row scrolls a
 * position into view and maps it to a child view, and tapRow builds on it. The dialog and action
 * helpers act on the latest dialog or the toolbar menu, and title, description and checkBox read
 * the parts of a row view.
 */
package com.client.sdk.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Arrays;

import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.client.sdk.android.ui.settings.SettingsActivity;

/** Reaches the views a user touches on the settings screens: the section list, a section's rows, dialogs, the action bar. */
final class SettingsScreens {

	private SettingsScreens() {
	}

	private static void idle() {
		// Runs the main looper's tasks that fall due within the next 50 ms, delayed ones included;
		// anything posted further ahead stays queued.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** The list of sections (Profile, Tags, Notifications) beside the section shown. */
	static ListView sections(SettingsActivity settings) {
		// Two lookups scope android.R.id.list to the dk_content pane, because each pane has its
		// own list with that id.
		return settings.findViewById(R.id.dk_content).findViewById(android.R.id.list);
	}

	/** The list of the section shown (notifications, sounds, tags). */
	static ListView section(Activity activity, int paneId) {
		// The pane id picks which list is meant when more than one pane holds a list.
		return activity.findViewById(paneId).findViewById(android.R.id.list);
	}

	/** The row at that position, scrolled into view. */
	static View row(ListView list, int position) {
		list.setSelection(position);
		idle();
		// Children are indexed from the first visible row, so position 7 with row 5 at the top is
		// child 2. A null child means the position is still not laid out, and the test fails with
		// that position in the message.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		assertNotNull("row " + position, row);
		return row;
	}

	/** A tap on a row. */
	static void tapRow(ListView list, int position) {
		// The item id comes from the adapter, as it would for a real click.
		list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
		idle();
	}

	/** A settings row's title, and the check box at its end. */
	static String title(View row) {
		return ((TextView) row.findViewById(R.id.dk_setting_title)).getText().toString();
	}

	static String description(View row) {
		return ((TextView) row.findViewById(R.id.dk_setting_description)).getText().toString();
	}

	static CompoundButton checkBox(View row) {
		return row.findViewById(R.id.dk_setting_check_box);
	}

	/** Taps the item of that text in the list dialog showing. */
	static void chooseInDialog(String item) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// indexOf returns -1 when the text is absent, and the assertion below catches that,
		// showing the dialog's items in its message.
		int index = Arrays.asList(shadowOf(dialog).getItems()).indexOf(item);
		assertEquals(item + " in " + Arrays.toString(shadowOf(dialog).getItems()), true, dialog.isShowing() && index >= 0);
		shadowOf(dialog).clickOnItem(index);
		idle();
	}

	/** Taps the action bar's item of that id, which must be shown. */
	static void tapAction(Activity activity, int itemId) {
		Menu menu = find(activity.getWindow().getDecorView(), Toolbar.class).getMenu();
		// findItem is checked for null before isVisible, so a missing id fails with this message
		// rather than a NullPointerException.
		assertEquals("action shown: " + itemId, true, menu.findItem(itemId) != null && menu.findItem(itemId).isVisible());
		menu.performIdentifierAction(itemId, 0);
		idle();
	}

	/**
	 * The same depth-first, first-match search as Screens.find.
	 */
	private static <V extends View> V find(View root, Class<V> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				V found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
