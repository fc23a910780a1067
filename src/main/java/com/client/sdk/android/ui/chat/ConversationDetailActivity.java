/*
 * Hosts the conversation detail fragment declared in its layout and tells it what to show from
 * saved state or the incoming intent. A conversation id opens that thread; without one, contact
 * ids from the intent seed a new conversation. Back handling and the unsent-reply check from the
 * base activity are delegated to the fragment, and the fragment's callbacks either launch a fresh
 * detail activity for a new group or finish this one after deletion.
 */
package com.client.sdk.android.ui.chat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.WindowManager;

import com.client.sdk.android.core.DonkyClient;
import com.client.sdk.android.core.message.ConversationThread;
import com.client.sdk.android.ui.DonkyUI;
import com.client.sdk.android.ui.R;
import com.client.sdk.android.ui.ToAndReplyActivity;

import java.util.List;

/**
 * An activity for grouping or conversing with contacts.
 * 
 */
public class ConversationDetailActivity extends ToAndReplyActivity implements
		ConversationDetailFragment.ConversationDetailListener {

	/**
	 * Key for extra information of standard contact selection.
	 */
	public static String EXTRA_CONTACT_HAS_STANDARD_CONTACT = "extraContactHasStandardContact";

	/**
	 * Key for extra information regarding if all non standard contacts have
	 * been selected.
	 */
	public static final String EXTRA_CONTACT_ALL_NON_STANDARD_SELECTED = "extraContactAllNonStandardSelected";

	/**
	 * Key for passing in the id of a {@link ConversationThread}.
	 */
	public static final String EXTRA_CONVERSATION_ID = "conversationId";

	/**
	 * Key for passing in a list contact ids.
	 */
	public static final String EXTRA_CONTACT_IDS = "contactIds";

	private ConversationDetailFragment conversationDetailFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Resize the layout for the soft keyboard and keep the keyboard hidden when the screen
		// opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		super.onCreate(savedInstanceState);

		DonkyClient dC = DonkyClient.getInstance();
		setTitle(dC.getConfigurationController().getAppChatTitle());
		setContentView(R.layout.dk_conversation_detail_activity);
		FragmentManager fragmentManager = getSupportFragmentManager();
		// The fragment comes from the inflated layout, so this lookup must follow setContentView.
		this.conversationDetailFragment = (ConversationDetailFragment) fragmentManager
				.findFragmentById(R.id.dk_conversation_detail);

		String conversationId = null;
		Bundle extras = this.getIntent().getExtras();
		// A saved id takes precedence over the intent extra, so a recreated activity returns to
		// the same thread.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey(EXTRA_CONVERSATION_ID)) {
			conversationId = savedInstanceState
					.getString(EXTRA_CONVERSATION_ID);
		} else if (extras != null && extras.containsKey(EXTRA_CONVERSATION_ID)) {
			conversationId = extras.getString(EXTRA_CONVERSATION_ID);
		}
		// Contact ids are used only when no non-empty conversation id was found, and are then
		// removed from the intent so later reads of it no longer see them.
		if (!TextUtils.isEmpty(conversationId)) {
			conversationDetailFragment
					.setConversation(conversationId, false);
		} else if (extras != null && extras.containsKey(EXTRA_CONTACT_IDS)) {
			String[] cIds = extras.getStringArray(EXTRA_CONTACT_IDS);
			conversationDetailFragment.setDefaultContacts(cIds);
			getIntent().removeExtra(EXTRA_CONTACT_IDS);
		}

		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
	}

	@Override
	protected void showProgressForInitialisation(DonkyClient.State state, boolean visible) {
		// Nothing to do
	}

	@Override
	protected boolean handleBackPressed() {
		return conversationDetailFragment.onBackPressed();
	}

	@Override
	protected boolean hasUnsentReply() {
		return conversationDetailFragment.hasUnsentReply();
	}

	@Override
	protected void addExtraToNavigateUpIntent(Intent upIntent) {
		upIntent.putExtra("chat", true);
	}

	/**
	 * Callback when a new group conversation is created from the conversation
	 * detail's conversation thread.
	 */
	@Override
	public void onNewGroupConversation(ConversationThread conversationThread) {
		// The new group gets its own detail activity built by DonkyUI; this one is not finished.
		Intent intent = DonkyUI.getInstance()
				.getIntentForConversationDetail(this, conversationThread);
		startActivity(intent);
	}

	@Override
	public void conversationsDeleted(List<ConversationThread> deleted) {
		// Any deletion reported by the fragment closes this screen.
		finish();
	}
}
