/*
 * Finds views by walking view trees and fragment managers, then fires the same listener and menu
 * calls a touch would, so tests act on lists, the toolbar's options menu and the contextual action
 * bar without screen coordinates. The menu lookups depend on find's depth-first search returning
 * the first Toolbar or ActionBarContextView in the window.
 */
package com.client.sdk.android.ui;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.support.v7.widget.ActionBarContextView;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/** Reaches the views a user touches on the app's screens: lists, the action bar's menu, the action mode's menu. */
final class Screens {

	private Screens() {
	}

	/** The list of the tab fragment (or other list fragment) with that tag. */
	static ListView list(FragmentActivity activity, String tag) {
		return list(activity.getSupportFragmentManager(), tag);
	}

	static ListView list(FragmentManager fragments, String tag) {
		// An unknown tag makes this throw NullPointerException, and a fragment that is not a list
		// fragment makes it throw ClassCastException; either way the test fails at the lookup.
		return ((ListFragment) fragments.findFragmentByTag(tag)).getListView();
	}

	/** Whether the screen shows the fragment with that tag. */
	static boolean shows(FragmentActivity activity, String tag) {
		Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
		// The null check comes first so that a missing fragment reads as not shown instead of
		// throwing.
		return fragment != null && fragment.isVisible() && fragment.getView().isShown();
	}

	/** A long press on a list's row, as the list reports it. */
	static void longPress(ListView list, int position) {
		// Calls the list's long-click listener directly, passing the position as both position and
		// id; getChildAt(position) is the right row only while the list is unscrolled, since child
		// indices count from the first visible row.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
	}

	/** The action bar's options menu. */
	static Menu optionsMenu(Activity activity) {
		return find(activity.getWindow().getDecorView(), Toolbar.class).getMenu();
	}

	/** The menu of the action mode (contextual bar) that is showing. */
	static Menu actionModeMenu(Activity activity) {
		return find(find(activity.getWindow().getDecorView(), ActionBarContextView.class), ActionMenuView.class).getMenu();
	}

	/** Chooses a shown menu item as a tap on it does. */
	static void choose(Menu menu, int itemId) {
		MenuItem item = menu.findItem(itemId);
		// A hidden or disabled item fails the test here, because a real tap could not reach it.
		if (item == null || !item.isVisible() || !item.isEnabled()) {
			throw new AssertionError("menu item not shown: " + itemId);
		}
		// Runs the item's action as a tap would, through the menu's own handling.
		menu.performIdentifierAction(itemId, 0);
	}

	/** The first view of that type in a view tree, or null. */
	static <V extends View> V find(View root, Class<V> type) {
		// Depth-first, with children in order and the root checked before its children, so a match
		// higher in the tree wins.
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				V found = find(group.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
