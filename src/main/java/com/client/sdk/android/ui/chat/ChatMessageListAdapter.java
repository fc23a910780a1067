/*
 * Backs a chat list with a cursor iterator over one conversation thread's messages, choosing a
 * sent or received row view per message. reloadData closes any open iterator, reloads messages and
 * participants through the message controller and notifies the list; until then, or while the
 * iterator is closed, getCount returns zero and getChatMessage returns null. getView recycles
 * rows, adds a date header on day changes, resolves the sender contact and passes either the
 * expired body or null as the text override. Row attachment clicks are forwarded to the listener
 * set with setAttachmentListener.
 */
package com.client.sdk.android.ui.chat;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.client.sdk.android.core.ConfigurationController;
import com.client.sdk.android.core.asset.AssetController;
import com.client.sdk.android.core.common.DonkyException;
import com.client.sdk.android.core.contacts.Contact;
import com.client.sdk.android.core.message.ChatMessage;
import com.client.sdk.android.core.message.ChatMessageCursorIterator;
import com.client.sdk.android.core.message.ConversationThread;
import com.client.sdk.android.core.message.MessageController;
import com.client.sdk.android.core.message.Participants;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An adapter for all DK chat messages.
 * 
 */
public class ChatMessageListAdapter extends MessageListAdapter {

	/**
	 * These values must stay within 0 to getViewTypeCount() minus one, as the list view requires
	 * for its recycling pools.
	 */
	private static final int VIEW_TYPE_RECEIVED = 0;
	private static final int VIEW_TYPE_SENT = 1;
	private final Logger log = LoggerFactory
			.getLogger(ChatMessageListAdapter.class);
	private Context context;
	private MessageController messageController;
	private AssetController assetController;
	private ConfigurationController configurationController;
	private ConversationThread conversationThread;
	private ChatMessageCursorIterator chatMessageCursorIterator;
	private Participants participants;
	private DateFormat receivedDateFormatter;
	private DateFormat receivedTimeFormatter;
	private MessageView.AttachmentListener attachmentListener;

	/**
	 * 
	 * Creates a new ChatMessageListAdapter for the messages of the given
	 * conversation thread.
	 * 
	 * @param context
	 * @param messageController
	 * @param assetController
	 * @param configurationController
	 * @param ct
	 */
	public ChatMessageListAdapter(Context context,
			MessageController messageController,
			AssetController assetController,
			ConfigurationController configurationController,
			ConversationThread ct) {
		super();
		this.context = context;
		this.messageController = messageController;
		this.assetController = assetController;
		this.configurationController = configurationController;
		this.conversationThread = ct;
		receivedDateFormatter = android.text.format.DateFormat.getMediumDateFormat(context);
		receivedTimeFormatter = android.text.format.DateFormat.getTimeFormat(context);
	}

	@Override
	public void close() {
		if (chatMessageCursorIterator != null
				&& chatMessageCursorIterator.isOpen()) {
			chatMessageCursorIterator.close();
		}
	}

	public ChatMessage getChatMessage(int position) {
		return chatMessageCursorIterator != null
				&& chatMessageCursorIterator.isOpen() ? chatMessageCursorIterator
				.getForIndex(position) : null;
	}

	@Override
	public int getCount() {
		return chatMessageCursorIterator != null
				&& chatMessageCursorIterator.isOpen() ? chatMessageCursorIterator
				.getCount() : 0;
	}

	@Override
	public Object getItem(int i) {
		return getChatMessage(i);
	}

	@Override
	public long getItemId(int i) {
		// Row ids are positions, so they shift when messages are inserted before a row.
		return i;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// A position with no message counts as sent; only a loaded message rejected by
		// isSentMessage becomes received.
		int result = VIEW_TYPE_SENT;
		ChatMessage m = getChatMessage(position);
		if (m != null) {
			if (!m.isSentMessage(configurationController)) {
				result = VIEW_TYPE_RECEIVED;
			}
		}
		return result;
	}

	public void setAttachmentListener(MessageView.AttachmentListener listener) {
		this.attachmentListener = listener;
	}

	@Override
	public void reloadData() {
		if (chatMessageCursorIterator != null
				&& chatMessageCursorIterator.isOpen()) {
			chatMessageCursorIterator.close();
		}
		// Closing first keeps at most one open cursor; if loading then fails, the old closed
		// iterator remains and getCount reports zero.
		loadChatMessages();
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageView view = null;
		// A recycled row is reused as is; the list view hands back rows of the same view type, so
		// sent and received layouts are not mixed.
		if (convertView != null && convertView instanceof MessageView) {
			view = (MessageView) convertView;
		}

		if (view == null) {
			if (VIEW_TYPE_SENT == getItemViewType(position)) {
				view = new MessageSentView(this.context);
			} else {
				view = new MessageReceivedView(this.context);
			}

			// set up some defaults for this row
			view.setAttachmentListener(this);
			view.setClickable(false);
		}

		ChatMessage cm = getChatMessage(position);
		if (cm != null) {
			DateFormat showHeader = null;
			// A date header appears on the first row and wherever the local calendar day differs
			// from the previous message, e.g. 23:59 and 00:01 local time get separate headers.
			if (position == 0) {
				showHeader = this.receivedDateFormatter;
			} else {
				ChatMessage previous = getChatMessage(position - 1);
				Calendar thisCal = Calendar
						.getInstance(TimeZone.getDefault());
				Calendar prevCal = Calendar
						.getInstance(TimeZone.getDefault());
				thisCal.setTimeInMillis(cm.getSentTimeStamp());
				prevCal.setTimeInMillis(previous.getSentTimeStamp());

				if (!isSameDay(thisCal, prevCal)) {
					showHeader = this.receivedDateFormatter;
				}
			}

			Contact contact = null;
			// participants stays null until loadChatMessages succeeds; a failed lookup is logged
			// and the row renders with a null contact.
			if (participants != null) {
				try {
					contact = participants.getContactForMessage(cm);
				} catch (DonkyException e) {
					log.error("Error loading contact for message", e);
				}
			}

			if (showHeader != null) {
				view.setHeader(cm.getSentTimeStamp(), showHeader);
			} else {
				// Hiding explicitly matters because a recycled row may still show a header from
				// its earlier message, e.g. a 09:00 row reused for an 18:00 message on the same
				// day.
				view.hideHeader();
			}

			// Expired means an expiry timestamp strictly before now; then a non-empty expired body
			// replaces the text, otherwise null is passed, as for unexpired messages.
			if (cm.getExpiryTimestamp() != null && cm.getExpiryTimestamp() < System.currentTimeMillis()) {
				if (cm.getExpiredBody() != null && !cm.getExpiredBody().isEmpty()) {
					view.setMessage(cm, cm.getExpiredBody(), contact, conversationThread.getMostRecentTitle(), assetController, receivedTimeFormatter);
				} else {
					view.setMessage(cm, null, contact, conversationThread.getMostRecentTitle(), assetController, receivedTimeFormatter);
				}
			} else {
				view.setMessage(cm, null, contact, conversationThread.getMostRecentTitle(), assetController, receivedTimeFormatter);
			}
		}

		return view;
	}

	private boolean isSameDay(Calendar thisCal, Calendar prevCal) {
		// Compares year, month and day in the time zone the caller set, so messages group by local
		// calendar day.
		return thisCal.get(Calendar.YEAR) == prevCal.get(Calendar.YEAR)
				&& thisCal.get(Calendar.MONTH) == prevCal.get(Calendar.MONTH)
				&& thisCal.get(Calendar.DAY_OF_MONTH) == prevCal
						.get(Calendar.DAY_OF_MONTH);
	}

	private void loadChatMessages() {
		try {
			// getChatMessages runs twice: the first iterator goes to the asset controller to
			// update downloaded assets, the second is kept for display.
			assetController.updateDownloadedAssetsForChatMessages(messageController
								.getChatMessages(this.conversationThread));
			chatMessageCursorIterator = messageController
					.getChatMessages(this.conversationThread);
			participants = messageController
					.getParticipants(this.conversationThread);
		} catch (DonkyException e) {
			// Errors are only printed, leaving the iterator and participants as they were.
			e.printStackTrace();
		}
	}

	@Override
	public void attachmentClicked(View v) {
		// setAttachmentListener must have been called before any row reports a click.
		attachmentListener.attachmentClicked(v);
	}
}
