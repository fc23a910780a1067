/*
 * Hosts a tabbed screen for rich messages, chat conversations and contacts. When the layout has a
 * secondary pane, selecting an item fills that pane with a detail fragment; without one, a
 * separate activity is launched. setupActionTabs builds the tabs, and each TabListener adds its
 * list fragment under its extra-key tag, which the activity later looks up to refresh, filter and
 * mark selections. Notification-exchange progress comes through the listener callbacks plus a
 * delayed timeout runnable. uiState and the selection are saved to the bundle so progress or the
 * timeout alert can be re-entered after recreation. Search text lives in the static currentSearch.
 */
package com.client.sdk.android.ui;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.client.sdk.android.core.ConfigurationController;
import com.client.sdk.android.core.DonkyClient;
import com.client.sdk.android.core.NotificationExchangeListener;
import com.client.sdk.android.core.common.DonkyException;
import com.client.sdk.android.core.contacts.Contact;
import com.client.sdk.android.core.message.ConversationThread;
import com.client.sdk.android.core.richmessage.RichMessage;
import com.client.sdk.android.internal.DonkyController;
import com.client.sdk.android.ui.chat.ConversationDetailFragment;
import com.client.sdk.android.ui.chat.ConversationListFragment;
import com.client.sdk.android.ui.chat.ConversationListListener;
import com.client.sdk.android.ui.contacts.ContactsListActionListener;
import com.client.sdk.android.ui.contacts.ContactsListFragment;
import com.client.sdk.android.ui.richmessage.RichMessageDetailFragment;
import com.client.sdk.android.ui.richmessage.RichMessagesListFragment;
import com.client.sdk.android.ui.richmessage.RichMessagesListListener;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements the list and client listener interfaces so the list fragments and the client can call
 * back into this activity; it registers with the client in updateDonkyClient and unregisters in
 * onPause.
 */
public class DonkyActivity extends DonkyBaseActivity implements RichMessagesListListener,
		ConversationListListener, ContactsListActionListener, NotificationExchangeListener {

	/**
	 * Tracks which stage of the notification-exchange flow is on screen. It is saved by name with
	 * toString and read back with valueOf, so renaming a constant breaks restoring bundles written
	 * under the old name.
	 */
	private enum UIState {
		Normal,
		RunningNotificationExchange,
		ShowingNotificationExchangeTimeoutAlert,
		ShowingNotificationExchangeFailedAlert;
	}

	public static final String EXTRA_KEY_EXPIRED_RICH_MESSAGE = "expired_rich_message";
	/**
	 * The messages, chat and contacts keys serve both as boolean intent extras and as the
	 * fragment-manager tags of the tab list fragments, so lookups by tag depend on these values.
	 */
	public static final String EXTRA_KEY_MESSAGES = "messages";
	public static final String EXTRA_KEY_CHAT = "chat";
	public static final String EXTRA_KEY_CONTACTS = "contacts";
	public static final String EXTRA_KEY_TAB = "tab";
	public static final String EXTRA_KEY_SELECTED = "selected";
	public static final String EXTRA_KEY_SELECTED_POS = "selected_pos";

	/**
	 * Request code for the conversation detail screen; onActivityResult refreshes the conversation
	 * list and selects the chat tab whatever the result code.
	 */
	public static final int REQUEST_CHAT = 1;

	private final Logger log = LoggerFactory.getLogger(DonkyActivity.class);

	/**
	 * Static so it outlives a single instance, and also returned as the non-configuration
	 * instance. Null means the search view is closed; an empty string means it is open with no
	 * text, and onCreateOptionsMenu re-expands the view for any non-null value.
	 */
	private static String currentSearch = null;

	private ViewGroup primaryLayout;
	/**
	 * Null when the inflated layout has no secondary container; every two-pane versus single-pane
	 * branch in this class tests this field.
	 */
	private ViewGroup tabletSecondaryLayout;
	/**
	 * Stops a second start callback from re-arming the timeout, and tells onResumeInitalised that
	 * an exchange may still be in progress.
	 */
	private boolean runningNotificationExchange;
	private Handler notificationExchangeTimeoutHandler = new Handler();
	/**
	 * Posted with a 60000 ms delay by startNotificationExchangeTimeout and removed on completion;
	 * if it fires, the timeout alert is shown.
	 */
	private Runnable notificationExchangeTimeoutAction = new Runnable() {
		public void run() {
			notificationExchangeTimeout();
		}
	};
	/**
	 * While true, onPause keeps the fragments and onResumeInitalised skips reopening a detail. It
	 * is saved and restored with the instance state.
	 */
	private boolean attaching;

	/**
	 * Set only while a detail fragment sits in the secondary pane; removeFragments clears both
	 * references.
	 */
	private RichMessageDetailFragment richMessageDetailFragment;
	private ConversationDetailFragment conversationDetailFragment;

	private DonkyUI donkyUI;

	// action bar tab indices; -1 when the tab is not shown
	private int messageTabIndex;
	private int chatTabIndex;
	private int contactsTabIndex;

	private UIState uiState;
	/**
	 * Holds a rich message id or a conversation id, depending on the tab used. With the position
	 * it is saved to the bundle and used by onResumeInitalised to reopen the same detail in
	 * two-pane mode.
	 */
	private String currentlySelectedMessageId;
	private int currentlySelectedMessagePosition;

	private static final String KEY_ATTACHING = "isAttaching";
	private static final String KEY_UI_STATE = "uiState";

	private static final String STATE_TAB = "tab";

	private static final int REQUEST_SETTINGS = 2;

	private static final long NOTIFICATION_EXCHANGE_TIMEOUT_MS = 60000;

	private AlertDialog notificationExchangeProblemDialog;

	private ConfigurationController configurationController;
	private ActionBar.Tab messageTab;
	private ActionBar.Tab chatTab;
	private ActionBar.Tab contactsTab;
	private SearchView searchViewAction;

	/**
	 * Callers bracket a pending operation with attachingStarted and attachingComplete so that
	 * pausing in between does not strip the fragments.
	 */
	public void attachingStarted() {
		this.attaching = true;
	}

	public void attachingComplete() {
		this.attaching = false;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// The configuration controller must be fetched before super.onCreate and setupActionTabs,
		// because the tab set and titles are read from it.
		DonkyClient donkyClient = DonkyClient.getInstance();

		donkyUI = DonkyUI.getInstance();

		configurationController = donkyClient.getConfigurationController();

		super.onCreate(savedInstanceState);

		setContentView(R.layout.dk_donky_activity);

		primaryLayout = (ViewGroup) findViewById(R.id.dk_content);
		tabletSecondaryLayout = (ViewGroup) findViewById(R.id.dk_content_secondary);

		// Tabs must exist before the intent extras below choose one, and the content view must
		// already be set.
		setupActionTabs();

		uiState = UIState.Normal;

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Extras are handled by priority: a message id first, then the messages, chat and
			// contacts flags, then an explicit tab index. For example, an id of an expired message
			// selects the messages tab and shows the expiry alert. An unknown id only selects the
			// tab.
			if (extras.containsKey("messageId")) {
				selectMessages();
				String messageId = extras.getString("messageId");
				RichMessage richMessage = donkyClient.getRichMessage(messageId);
				if (richMessage != null) {
					if (!richMessage.isExpired()) {
						richMessageSelected(richMessage, 0);
					} else {
						showRichMessageExpired();
					}
				}
			} else if (extras.getBoolean(EXTRA_KEY_MESSAGES, false)) {
				selectMessages();
			} else if (extras.getBoolean(EXTRA_KEY_CHAT, false)) {
				selectChat();
			} else if (extras.getBoolean(EXTRA_KEY_CONTACTS, false)) {
				selectContacts();
			} else if (extras.containsKey(EXTRA_KEY_TAB)
					&& getSupportActionBar().getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS) {
				int tab = extras.getInt(EXTRA_KEY_TAB);
				ActionBar ab = getSupportActionBar();
				ab.setSelectedNavigationItem(tab);
			}
		}

		getSupportActionBar().setDisplayHomeAsUpEnabled(
				DonkyClient.getInstance().getConfigurationSettings().isHomeAsUpEnabled());

		DonkyClient.getInstance().donkyActivityOnCreate(getIntent());
	}

	/**
	 * In two-pane mode, loads the message into the detail fragment, refreshes the list and marks
	 * the row at position. In single-pane mode, it launches the detail activity and still
	 * refreshes the list.
	 */
	public void richMessageSelected(RichMessage richMessage, int position) {
		currentlySelectedMessageId = richMessage.getMessageId();
		currentlySelectedMessagePosition = position;
		if (tabletSecondaryLayout != null) {
			setRichMessageDetailFragment(richMessage);
			updateMessages();
			setSelectedRichMessage(richMessage, position);
		} else {
			Intent intent = donkyUI.getIntentForRichMessageDetail(this, richMessage);
			startActivity(intent);
			updateMessages();
		}
	}

	/**
	 * Same flow as richMessageSelected, but uses the forward intent or puts the detail fragment
	 * into forwarding mode.
	 */
	public void forwardRichMessage(RichMessage richMessage, int position) {
		currentlySelectedMessageId = richMessage.getMessageId();
		currentlySelectedMessagePosition = position;
		if (tabletSecondaryLayout != null) {
			setRichMessageDetailFragment(richMessage);
			// Relies on setRichMessageDetailFragment having just assigned the field, because the
			// add transaction is committed asynchronously.
			richMessageDetailFragment.setForwarding();
			updateMessages();
			setSelectedRichMessage(richMessage, position);
		} else {
			Intent intent = donkyUI.getIntentForRichMessageForward(this, richMessage);
			startActivity(intent);
			updateMessages();
		}
	}

	/**
	 * Only the two-pane layout has detail fragments to clear; in single-pane mode nothing happens
	 * here.
	 */
	public void richMessagesDeleted() {
		if (tabletSecondaryLayout != null) {
			removeFragments();
		}
	}

	/**
	 * Single-pane mode uses startActivityForResult with REQUEST_CHAT, so returning from the detail
	 * screen refreshes the conversation list.
	 */
	public void conversationSelected(ConversationThread conversationThread, int position) {
		currentlySelectedMessageId = conversationThread.getConversationId();
		currentlySelectedMessagePosition = position;
		if (tabletSecondaryLayout != null) {
			setConversationDetailFragment(conversationThread);
			updateConversation();
			setSelectedConversation(conversationThread, position, false);
		} else {
			Intent intent = donkyUI.getIntentForConversationDetail(this, conversationThread);
			startActivityForResult(intent, REQUEST_CHAT);
		}
	}

	public void conversationsDeleted() {
		if (tabletSecondaryLayout != null) {
			removeFragments();
		}
	}

	/**
	 * In two-pane mode, keeps the list's current selection or falls back to the latest
	 * conversation at position 0. setSelectedConversation with updateDetail true reloads the
	 * detail through conversationSelected. The list is refreshed afterwards in either layout.
	 */
	public void conversationsUpdated() {
		if (tabletSecondaryLayout != null) {
			ConversationThread conversation = null;
			int selectedPosition = 0;
			Fragment fragment = getSupportFragmentManager().findFragmentByTag(
					EXTRA_KEY_CHAT);
			if (fragment != null && fragment instanceof ConversationListFragment) {
				ConversationListFragment cList = (ConversationListFragment) fragment;
				conversation = cList.getSelected();
				selectedPosition = cList.getSelectedPosition();
				if (conversation == null) {
					conversation = cList.getLatestConversation();
					selectedPosition = 0;
				}
			}
			if (conversation != null) {
				setSelectedConversation(conversation, selectedPosition, true);
			}
		}

		Fragment fragment = getSupportFragmentManager().findFragmentByTag(
				EXTRA_KEY_CHAT);
		if (fragment != null && fragment instanceof ConversationListFragment) {
			((ConversationListFragment) fragment).refresh();
		}
	}

	/**
	 * In two-pane mode, switches to chat, opens a detail with no conversation and presets the
	 * recipients. The recipients are internal ids copied in list order, so an empty list gives an
	 * empty array. In single-pane mode, the contacts and both flags go into the new-conversation
	 * intent.
	 */
	public void createMessage(List<Contact> contacts,
			boolean isAllNonStandardContactsSelected, boolean hasStandardContacts) {
		if (tabletSecondaryLayout != null) {
			selectChat();

			setConversationDetailFragment(null);

			String[] contactIds = new String[contacts.size()];
			for (int i = 0; i < contacts.size(); i++) {
				contactIds[i] = contacts.get(i).getInternalId();
			}
			if (conversationDetailFragment != null) {
				conversationDetailFragment.setDefaultContacts(contactIds);
			}
		} else {
			// get intent
			Intent intent = DonkyUI.getInstance().getIntentForNewConversation(this, contacts,
					isAllNonStandardContactsSelected, hasStandardContacts);
			// start activity passing the list of contacts
			startActivity(intent);
		}
	}

	/**
	 * removeFragments clears the detail reference first, so setConversationDetailFragment(null)
	 * creates a fresh detail fragment with no conversation instead of reusing the old one.
	 */
	public void createMessage() {
		if (tabletSecondaryLayout != null) {
			selectChat();

			removeFragments();

			setConversationDetailFragment(null);
		} else {
			// get intent
			Intent intent = DonkyUI.getInstance().getIntentForConversationDetail(this);
			// start activity
			startActivityForResult(intent, REQUEST_CHAT);
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		// Other request codes, including REQUEST_SETTINGS, are left to the superclass.
		if (requestCode == REQUEST_CHAT) {
			updateConversation();
			selectChat();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.dk_menu, menu);

		MenuItem item = menu.findItem(R.id.dk_action_search);

		searchViewAction = (SearchView) MenuItemCompat.getActionView(item);

		// The search button view is looked up by id and may be absent, so the icon swap is skipped
		// when it is not found.
		ImageView icon = (ImageView) searchViewAction.findViewById(R.id.search_button);
		if (icon != null) {
			icon.setImageResource(R.drawable.dk_ic_action_search_light);
		}

		searchViewAction.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// currentSearch stays null when the view reports empty text before anything was
				// typed, so an idle search view is not treated as open. For example, with null and
				// "" it stays null; after typing "a" and clearing it becomes "".
				if (currentSearch != null || !TextUtils.isEmpty(newText)) {
					currentSearch = newText;
				}
				// The filter is applied on every change, including to empty text, so clearing the
				// box shows all items again.
				setFilter(newText);
				return true;
			}
		});

		searchViewAction.setOnCloseListener(new SearchView.OnCloseListener() {

			@Override
			public boolean onClose() {
				// Clearing to null stops the next onCreateOptionsMenu from re-expanding the search
				// view; returning false lets the view collapse as usual.
				currentSearch = null;
				return false;
			}
		});

		// Restores a search kept across recreation by expanding the view and re-submitting the
		// text. Below API 11 the expansion is delayed 100 ms after the focus request.
		if (currentSearch != null) {
			if (Build.VERSION.SDK_INT < 11) {
				searchViewAction.requestFocus();
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						searchViewAction.setIconified(false);
					}

				}, 100);
			} else {
				searchViewAction.setIconified(false);
			}
			searchViewAction.setQuery(currentSearch, true);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		// Refresh runs an exchange and returns true without calling super. Home finishes at once
		// and also skips super. Settings passes the selected tab index under EXTRA_KEY_TAB and
		// then falls through to super.
		if (item.getItemId() == R.id.dk_action_refresh) {
			DonkyClient.getInstance().runNotificationExchange(true, null);
		} else {
			if (item.getItemId() == R.id.dk_action_settings) {
				Intent intent = donkyUI.getIntentForSettings(this);
				intent.putExtra(EXTRA_KEY_TAB, getSupportActionBar()
						.getSelectedNavigationIndex());
				startActivityForResult(intent, REQUEST_SETTINGS);
			} else if (item.getItemId() == android.R.id.home) {
				finish();
				return handled;
			}
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	public void notificationExchangeStarted() {
		// A repeated start while an exchange is running is ignored, so the original timeout
		// deadline stands.
		if (!runningNotificationExchange) {
			runningNotificationExchange = true;
			uiState = UIState.RunningNotificationExchange;
			showProgress(true);
			startNotificationExchangeTimeout();
		}
	}

	/**
	 * Always cancels the pending timeout. A failure started from the UI shows the failure alert,
	 * and that path calls back here with fromUI false to reset state before switching to the alert
	 * state. Otherwise only the running state returns to Normal, so an alert state already on
	 * screen is left intact.
	 */
	public void notificationExchangeComplete(boolean fromUI, boolean success, Intent intent) {
		log.debug("notificationExchangeComplete");
		notificationExchangeTimeoutHandler.removeCallbacks(notificationExchangeTimeoutAction);
		runningNotificationExchange = false;
		if (fromUI && !success) {
			notificationExchangeFailed();
		} else if (UIState.RunningNotificationExchange.equals(uiState)) {
			uiState = UIState.Normal;
		}
		showProgress(false);
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// platforms before API 5 have no onBackPressed dispatch,
		// so route the back key there by hand
		if (Build.VERSION.SDK_INT < 5) {
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				onBackPressed();
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		boolean backHandled = false;
		// In standard mode the index is taken as 0, which matches messageTabIndex because the
		// messages tab is always added first. A hidden tab's -1 index never matches.
		int tab = getSupportActionBar().getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS
				? getSupportActionBar().getSelectedNavigationIndex() : 0;
		// The open detail fragment gets the first chance to consume back; only if it declines is
		// the search cleared and the activity finished.
		if (tab == messageTabIndex && richMessageDetailFragment != null) {
			backHandled = richMessageDetailFragment.onBackPressed();
		} else if (tab == chatTabIndex && conversationDetailFragment != null) {
			backHandled = conversationDetailFragment.onBackPressed();
		}
		if (!backHandled) {
			currentSearch = null;
			finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		ActionBar ab = getSupportActionBar();
		if (ab.getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS) {
			// The tab index is saved only in tab mode, matching the check in
			// onRestoreInstanceState.
			outState.putInt(STATE_TAB, ab.getSelectedNavigationIndex());
		}
		if (currentlySelectedMessageId != null) {
			outState.putString(EXTRA_KEY_SELECTED, currentlySelectedMessageId);
			outState.putInt(EXTRA_KEY_SELECTED_POS, currentlySelectedMessagePosition);
		}

		outState.putBoolean(KEY_ATTACHING, attaching);
		outState.putString(KEY_UI_STATE, uiState.toString());

		// The timer and dialog are tied to this instance, so they are dropped here.
		// onRestoreInstanceState re-arms or re-shows them from the saved uiState.
		notificationExchangeTimeoutHandler.removeCallbacks(notificationExchangeTimeoutAction);
		dismissNotificationExchangeProblemDialog();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(STATE_TAB)) {
				int tab = savedInstanceState.getInt(STATE_TAB);
				ActionBar ab = getSupportActionBar();
				ab.setSelectedNavigationItem(tab);
			}
			if (savedInstanceState.containsKey(EXTRA_KEY_SELECTED)) {
				currentlySelectedMessageId = savedInstanceState.getString(EXTRA_KEY_SELECTED);
				currentlySelectedMessagePosition = savedInstanceState.getInt(EXTRA_KEY_SELECTED_POS);
			}

			attaching = savedInstanceState.getBoolean(KEY_ATTACHING);

			if (savedInstanceState.containsKey(KEY_UI_STATE)) {
				String state = savedInstanceState.getString(KEY_UI_STATE);
				uiState = UIState.valueOf(state);
				// Only the running and timeout states are re-entered: running restarts progress
				// and a full new timeout, and timeout shows its alert again. The failed state is
				// restored as a value without a dialog.
				if (!UIState.Normal.equals(uiState)) {
					if (UIState.RunningNotificationExchange.equals(uiState)) {
						runningNotificationExchange = true;
						showProgress(true);
						startNotificationExchangeTimeout();
					} else if (UIState.ShowingNotificationExchangeTimeoutAlert
							.equals(uiState)) {
						notificationExchangeTimeout();
					}
				}
			}
		}
	}

	@Override
	protected void onPause() {
		// Unregistering first stops exchange callbacks from reaching a paused activity.
		// updateDonkyClient registers the listener again on resume.
		DonkyClient.getInstance().getNotificationExchangeListeners().remove(this);
		if (!attaching) {
			// Fragments are kept while attaching is true; otherwise the panes are emptied and
			// rebuilt on resume.
			removeFragments();
		}
		super.onPause();
		DonkyClient.getInstance().donkyActivityOnPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		DonkyClient.getInstance().donkyActivityOnResume();
	}

	@Override
	protected void onResumeInitalised(final DonkyClient donkyClient) {
		super.onResumeInitalised(donkyClient);
		updateDonkyClient();
		if (runningNotificationExchange) {
			if (donkyClient.isNotificationExchangeFromUIRunning()) {
				startNotificationExchangeTimeout();
			} else {
				notificationExchangeComplete(false, true, null);
			}
		}
		donkyClient.runNotificationExchangeIfRequired();
		// In two-pane mode, reopens the stored selection in the current tab. The id is looked up
		// as a rich message on the messages tab or as a conversation on the chat tab. With no
		// stored id, the latest item is selected. A failed conversation load is only logged.
		if (tabletSecondaryLayout != null && !attaching) {
			if (!TextUtils.isEmpty(currentlySelectedMessageId)) {
				int tab = 0;
				ActionBar ab = getSupportActionBar();
				if (ab.getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS) {
					tab = ab.getSelectedNavigationIndex();
				}
				if (tab == messageTabIndex) {
					RichMessage richMessage = donkyClient.getRichMessageController().getRichMessage(
							currentlySelectedMessageId);
					if (richMessage != null) {
						richMessageSelected(richMessage, currentlySelectedMessagePosition);
					}
				} else if (tab == chatTabIndex) {
					try {
						ConversationThread conversation = donkyClient.getMessageController()
								.getConversation(currentlySelectedMessageId);
						if (conversation != null) {
							conversationSelected(conversation, currentlySelectedMessagePosition);
						}
					} catch (DonkyException e) {
						log.debug("Error re-loading conversation", e);
					}
				}
			} else {
				selectTopDetail();
			}
		}
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Hands the search text to the recreated instance; onTabUnselected checks for it so the
		// tab restored during recreation does not wipe the query.
		return currentSearch;
	}

	private void notificationExchangeTimeout() {
		log.debug("notificationExchangeTimeout");
		notificationExchangeProblem(R.string.dk_notification_exchange_timeout,
				android.R.string.ok, UIState.ShowingNotificationExchangeTimeoutAlert);
	}

	private void notificationExchangeFailed() {
		log.debug("notificationExchangeFailed");
		notificationExchangeProblem(R.string.dk_notification_exchange_failed, android.R.string.ok,
				UIState.ShowingNotificationExchangeFailedAlert);
	}

	public boolean hasTabletSecondaryLayout() {
		return tabletSecondaryLayout != null;
	}

	/**
	 * Completes the exchange first, which cancels the timer and clears progress. It then replaces
	 * any open problem dialog unless the activity is finishing. The dialog is not cancelable, so
	 * only its button returns uiState to Normal.
	 */
	private void notificationExchangeProblem(int messageText, int positiveButtonText,
			final UIState newUIState) {
		notificationExchangeComplete(false, true, null);
		if (!isFinishing()) {
			dismissNotificationExchangeProblemDialog();

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(messageText);
			builder.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					notificationExchangeProblemDialog = null;
					uiState = UIState.Normal;
				}
			});
			builder.setCancelable(false);
			notificationExchangeProblemDialog = builder.show();
			uiState = newUIState;
		}
	}

	/**
	 * Refreshes the current tab's list before reading its latest item, then selects that item at
	 * position 0. Nothing happens if the list fragment is not attached or the list is empty.
	 */
	private void selectTopDetail() {
		int tab = 0;
		ActionBar ab = getSupportActionBar();
		if (ab.getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS) {
			tab = ab.getSelectedNavigationIndex();
		}
		if (tab == messageTabIndex) {
			Fragment fragment = getSupportFragmentManager().findFragmentByTag(
					EXTRA_KEY_MESSAGES);
			if (fragment != null && fragment instanceof RichMessagesListFragment) {
				RichMessagesListFragment rList = (RichMessagesListFragment) fragment;
				rList.refresh();
				RichMessage richMessage = rList.getLatestRichMessage();
				if (richMessage != null) {
					richMessageSelected(richMessage, 0);
				}
			}
		} else if (tab == chatTabIndex) {
			Fragment fragment = getSupportFragmentManager().findFragmentByTag(
					EXTRA_KEY_CHAT);
			if (fragment != null && fragment instanceof ConversationListFragment) {
				ConversationListFragment cList = (ConversationListFragment) fragment;
				cList.refresh();
				ConversationThread conversation = cList.getLatestConversation();
				if (conversation != null) {
					conversationSelected(conversation, 0);
				}
			}
		}
	}

	/**
	 * No-op when the messages list fragment is not present under its tag; removeFragments passes
	 * null and -1 to clear the highlight.
	 */
	private void setSelectedRichMessage(RichMessage richMessage, int position) {
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(EXTRA_KEY_MESSAGES);
		if (fragment != null && fragment instanceof RichMessagesListFragment) {
			((RichMessagesListFragment) fragment).setSelected(richMessage, position);
		}
	}

	/**
	 * With updateDetail true, conversationSelected is called, and it calls back here with false,
	 * so the recursion stops after one level.
	 */
	private void setSelectedConversation(ConversationThread conversation, int position,
			boolean updateDetail) {
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(EXTRA_KEY_CHAT);
		if (fragment != null && fragment instanceof ConversationListFragment) {
			((ConversationListFragment) fragment).setSelected(conversation, position);
			if (updateDetail && tabletSecondaryLayout != null) {
				conversationSelected(conversation, position);
			}
		}
	}

	/**
	 * The detail fragment is found by its tag, so it can be reused after recreation. It is created
	 * on first use, otherwise retargeted with setRichMessage; a null message passes a null id. The
	 * field is assigned immediately because the add commit is asynchronous.
	 */
	private void setRichMessageDetailFragment(RichMessage richMessage) {
		FragmentManager fm = getSupportFragmentManager();

		Fragment fragment = fm.findFragmentByTag("RichMessageDetailFragment");
		if (fragment == null) {
			richMessageDetailFragment = donkyUI.getRichMessageDetailFragment(richMessage);

			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.dk_content_secondary, richMessageDetailFragment, "RichMessageDetailFragment");
			ft.commit();
		} else {
			richMessageDetailFragment = (RichMessageDetailFragment) fragment;
			richMessageDetailFragment.setRichMessage(richMessage == null ? null
					: richMessage.getMessageId(), true);
		}
	}

	/**
	 * Unlike the rich-message detail, this one is tracked only through the field and added without
	 * a tag. Reusing it with a null conversation also resets the stored selection to null and
	 * position -1.
	 */
	private void setConversationDetailFragment(ConversationThread conversationThread) {
		String conversationId = null;
		if (conversationDetailFragment == null) {
			conversationDetailFragment = donkyUI.getConversationDetailFragment(conversationThread);

			FragmentManager fm = getSupportFragmentManager();

			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.dk_content_secondary, conversationDetailFragment);
			ft.commit();
		} else {
			if (conversationThread == null) {
				currentlySelectedMessageId = null;
				currentlySelectedMessagePosition = -1;
			}
			conversationDetailFragment.setConversation(conversationThread == null ?
					conversationId : conversationThread.getConversationId(), true);
		}
	}

	private void updateDonkyClient() {
		// Called on every tab selection and on resume, so a newly shown tab gets the current
		// progress state and search filter.
		DonkyClient donkyClient = DonkyClient.getInstance();
		donkyClient.getNotificationExchangeListeners().add(this);
		showProgress(runningNotificationExchange);
		setFilter();
	}

	/**
	 * Pushes the state to each tab's list fragment that is currently registered under its tag.
	 */
	private void showProgress(boolean show) {
		showContent(EXTRA_KEY_MESSAGES, !show);
		showContent(EXTRA_KEY_CHAT, !show);
		showContent(EXTRA_KEY_CONTACTS, !show);
	}

	private void startNotificationExchangeTimeout() {
		// Removing first keeps at most one pending timeout, and each call restarts the full 60000
		// ms window.
		notificationExchangeTimeoutHandler.removeCallbacks(notificationExchangeTimeoutAction);
		notificationExchangeTimeoutHandler.postDelayed(notificationExchangeTimeoutAction,
				NOTIFICATION_EXCHANGE_TIMEOUT_MS);
	}

	private void setFilter() {
		// Before the options menu exists there is no search view, and no filter is applied.
		// Otherwise the trimmed query text is used.
		if (searchViewAction != null) {
			String search = searchViewAction.getQuery().toString().trim();
			setFilter(search);
		}
	}

	private void setFilter(String filter) {
		setFilter(EXTRA_KEY_MESSAGES, filter);
		setFilter(EXTRA_KEY_CHAT, filter);
		setFilter(EXTRA_KEY_CONTACTS, filter);
	}

	private void setFilter(String tabTag, String filter) {
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(tabTag);
		// Only fragments that extend DonkyTabFragment take a filter; tabs never opened have no
		// fragment and are skipped.
		if (fragment != null && fragment instanceof DonkyTabFragment) {
			DonkyTabFragment<?,?> df = (DonkyTabFragment<?,?>)fragment;
			df.setFilter(filter);
		}
	}

	private void showContent(String tabTag, boolean show) {
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(tabTag);
		if (fragment != null && fragment instanceof DonkyTabFragment) {
			DonkyTabFragment<?,?> df = (DonkyTabFragment<?,?>)fragment;
			// Passes the activity's running-exchange flag to the tab fragment found under tabTag.
			df.setRunningNotificationExchange(runningNotificationExchange);
		}
	}

	private void updateMessages() {
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(EXTRA_KEY_MESSAGES);
		if (fragment != null && fragment instanceof RichMessagesListFragment) {
			((RichMessagesListFragment) fragment).refresh();
		}
	}

	private void updateConversation() {
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(EXTRA_KEY_CHAT);
		if (fragment != null && fragment instanceof ConversationListFragment) {
			((ConversationListFragment) fragment).refresh();
		}
	}

	/**
	 * In standard mode there is a single list and nothing is selected; the chat and contacts
	 * variants below follow the same rule with their own stored index.
	 */
	private void selectMessages() {
		ActionBar ab = getSupportActionBar();
		if (ab.getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS) {
			ab.setSelectedNavigationItem(messageTabIndex);
		}
	}

	private void selectChat() {
		ActionBar ab = getSupportActionBar();
		if (ab.getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS) {
			ab.setSelectedNavigationItem(chatTabIndex);
		}
	}

	private void selectContacts() {
		ActionBar ab = getSupportActionBar();
		if (ab.getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS) {
			ab.setSelectedNavigationItem(contactsTabIndex);
		}
	}

	private void showRichMessageExpired() {
		// The body comes from the client settings. The OK button has no listener, so the alert
		// only closes.
		String deletedBody = DonkyController.getInstance().getConfigurationController()
				.getClientSettings().getMessageExpiredBody();

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(deletedBody);
		builder.setPositiveButton(android.R.string.ok, null);

		builder.show();
	}

	/**
	 * Messages is always tab 0. Chat and contacts are added only when navigation and their feature
	 * are both enabled, and each takes the next index or -1 when hidden. For example, with chat
	 * off and contacts on, the indices are messages 0, chat -1, contacts 1.
	 */
	private void setupActionTabs() {
		int tabIndex = 0;
		ActionBar bar = getSupportActionBar();
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		bar.setIcon(null);

		messageTab = bar
				.newTab()
				.setText(configurationController.getAppMessagesTitle())
				.setTag(EXTRA_KEY_MESSAGES)
				.setTabListener(
						new TabListener<RichMessagesListFragment>(this, false,
								EXTRA_KEY_MESSAGES, RichMessagesListFragment.class));
		bar.addTab(messageTab);
		messageTabIndex = tabIndex;
		tabIndex++;

		if (configurationController.isNavigationEnabled()
				&& configurationController.isAppChatEnabled()) {
			chatTab = bar
					.newTab()
					.setText(configurationController.getAppChatTitle())
					.setTag(EXTRA_KEY_CHAT)
					.setTabListener(
							new TabListener<ConversationListFragment>(this, false,
									EXTRA_KEY_CHAT, ConversationListFragment.class));
			bar.addTab(chatTab);
			chatTabIndex = tabIndex;
			tabIndex++;
		} else {
			chatTabIndex = -1;
		}

		if (configurationController.isNavigationEnabled()
				&& configurationController.isAppContactsEnabled()) {
			contactsTab = bar
					.newTab()
					.setText(configurationController.getAppContactsTitle())
					.setTag(EXTRA_KEY_CONTACTS)
					.setTabListener(
							new TabListener<ContactsListFragment>(this, true,
									EXTRA_KEY_CONTACTS, ContactsListFragment.class));
			bar.addTab(contactsTab);
			contactsTabIndex = tabIndex;
			tabIndex++;
		} else {
			contactsTabIndex = -1;
		}

		// A single tab means only messages is shown, so the action bar is switched to standard
		// navigation without tabs.
		if (tabIndex == 1) {
			bar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			// leaving tab mode unselects the tab, which detaches the messages list: attach it again
			FragmentManager fm = getSupportFragmentManager();
			// Runs the queued tab transactions so the messages fragment is registered and detached
			// before it is looked up and attached again.
			fm.executePendingTransactions();
			fm.beginTransaction().attach(fm.findFragmentByTag(EXTRA_KEY_MESSAGES)).commit();
		}
	}

	@Override
	protected void showProgressForInitialisation(final DonkyClient.State state, final boolean show) {
		showProgress(show);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	@Override
	protected void finishAsNotInitilised(final DonkyClient.State state) {
		if (DonkyClient.State.Forbidden.equals(state)) {
			DonkyClient.getInstance().login();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.dk_suspended_title);
			builder.setMessage(configurationController.getSuspendedUserMessage());
			if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
				builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						finish();
					}
				});
			} else {
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				});
			}
			builder.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			builder.show();
		} else {
			super.finishAsNotInitilised(state);
		}
	}

	/**
	 * Clears the highlighted rows in both lists, then removes both detail fragments and any
	 * contacts fragment in one transaction. commitAllowingStateLoss is used because this runs from
	 * onPause, possibly after the state is saved. The transaction is executed at once so the
	 * secondary pane can be emptied afterwards.
	 */
	private void removeFragments() {
		setSelectedRichMessage(null, -1);
		setSelectedConversation(null, -1, false);

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		if (richMessageDetailFragment != null) {
			setRichMessageDetailFragment(null);
			ft.remove(richMessageDetailFragment);
			richMessageDetailFragment = null;
		}
		if (conversationDetailFragment != null) {
			setConversationDetailFragment(null);
			ft.remove(conversationDetailFragment);
			conversationDetailFragment = null;
		}
		Fragment f = fm.findFragmentByTag("ContactsListFragment");
		if (f != null) {
			ft.remove(f);
		}

		ft.commitAllowingStateLoss();
		fm.executePendingTransactions();
		if (tabletSecondaryLayout != null) {
			tabletSecondaryLayout.removeAllViews();
		}
	}

	private void dismissNotificationExchangeProblemDialog() {
		// Dismisses only a dialog still on screen; the field itself is cleared only by the
		// dialog's button.
		if (notificationExchangeProblemDialog != null && notificationExchangeProblemDialog.isShowing()) {
			notificationExchangeProblemDialog.dismiss();
		}
	}

	/**
	 * Owns one list fragment per tab. The fragment is created lazily in the primary container
	 * under the tab's tag, attached on selection and detached on deselection through the
	 * transaction the action bar supplies.
	 */
	public static class TabListener<T extends Fragment> implements ActionBar.TabListener {
		private Fragment mFragment;
		private final DonkyActivity mActivity;
		private final String mTag;
		private final Class<T> mClass;
		/**
		 * When true, selecting the tab hides the secondary pane and gives the primary pane weight
		 * 2.
		 */
		private boolean mFullScreenOnTablet;
		private final Bundle mArgs;

		/**
		 * Constructor used each time a new tab is created.
		 * 
		 * @param activity
		 *            The host Activity, used to instantiate the fragment
		 * @param fullScreenOnTablet
		 *            Whether the tab hides the secondary pane on tablets
		 * @param tag
		 *            The identifier tag for the fragment
		 * @param clz
		 *            The fragment's Class, used to instantiate the fragment
		 */
		public TabListener(DonkyActivity activity, boolean fullScreenOnTablet, String tag,
				Class<T> clz) {
			this(activity, fullScreenOnTablet, tag, clz, null);
		}

		/**
		 * Constructor used each time a new tab is created.
		 * 
		 * @param activity
		 *            The host Activity, used to instantiate the fragment
		 * @param fullScreenOnTablet
		 *            Whether the tab hides the secondary pane on tablets
		 * @param tag
		 *            The identifier tag for the fragment
		 * @param clz
		 *            The fragment's Class, used to instantiate the fragment
		 * @param args
		 *            Arguments passed to the fragment
		 */
		public TabListener(DonkyActivity activity, boolean fullScreenOnTablet, String tag,
				Class<T> clz, Bundle args) {
			mActivity = activity;
			mFullScreenOnTablet = fullScreenOnTablet;
			mTag = tag;
			mClass = clz;
			mArgs = args;

			// Check to see if we already have a fragment for this tab,
			// probably
			// from a previously saved state. If so, deactivate it, because our
			// initial
			// state is that a tab isn't shown.
			mFragment = mActivity.getSupportFragmentManager().findFragmentByTag(mTag);
			if (mFragment != null && !mFragment.isDetached()) {
				FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
				ft.detach(mFragment);
				ft.commit();
			}
		}

		public void onTabSelected(final ActionBar.Tab tab, final FragmentTransaction ft) {
			// Check if the fragment is already initialized
			if (mFragment == null) {
				// If not, instantiate and add it to the activity
				mFragment = Fragment.instantiate(mActivity, mClass.getName(), mArgs);
				ft.add(R.id.dk_content, mFragment, mTag);
			} else {
				// If it exists, simply attach it in order to show it
				ft.attach(mFragment);
			}

			mActivity.updateDonkyClient();

			if (mFragment instanceof DonkyTabFragment) {
				DonkyTabFragment<?,?> df = (DonkyTabFragment<?,?>) mFragment;

				// The fragment supplies the title, which is set on both the activity and the
				// action bar.
				String title = df.getTitle();
				mActivity.setTitle(title);

				mActivity.getSupportActionBar().setTitle(title);

				df.onSelected(mActivity.runningNotificationExchange);
			}

			// In two-pane mode, the old detail is cleared, the pane is laid out for this tab, and
			// the newest item is opened.
			if (mActivity.tabletSecondaryLayout != null) {
				mActivity.removeFragments();

				// Defaults keep the pane visible with primary weight 1. Full-screen tabs use the
				// other visibility value and weight 2, so with contacts selected the primary pane
				// takes the whole row.
				int vis = 0;
				int weight = 1;
				if (mFullScreenOnTablet) {
					vis = 8;
					weight = 2;
				}
				mActivity.tabletSecondaryLayout.setVisibility(vis);

				final ViewGroup.LayoutParams p = mActivity.primaryLayout.getLayoutParams();
				// Only a LinearLayout parent uses weights; other parents keep their layout params
				// unchanged.
				if (p instanceof LinearLayout.LayoutParams) {
					LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) p;
					linearParams.weight = weight;
				}

				mActivity.selectTopDetail();
			}
		}

		public void onTabUnselected(final ActionBar.Tab tab, final FragmentTransaction ft) {
			if (mFragment != null) {
				if (mFragment instanceof DonkyTabFragment) {
					((DonkyTabFragment<?,?>) mFragment).onUnselected();
				}
				// Detach the fragment, because another one is being attached
				ft.detach(mFragment);
			}

			// Unless the instance was recreated with a retained search, switching tabs clears the
			// query. currentSearch becomes null if the view is collapsed and an empty string if it
			// is open, so an open search view stays expanded when the menu is rebuilt.
			if (mActivity.searchViewAction != null) {
				Object lastInstance = mActivity.getLastCustomNonConfigurationInstance();
				if (lastInstance == null) {
					mActivity.searchViewAction.setQuery("", false);
					if (mActivity.searchViewAction.isIconified()) {
						currentSearch = null;
					} else {
						currentSearch = "";
					}
				}
			}
		}

		public void onTabReselected(final ActionBar.Tab tab, final FragmentTransaction ft) {
			// User selected the already selected tab. Usually do nothing.
		}
	}
}
