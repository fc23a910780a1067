/*
 * Backs a chat list for one group conversation with a cursor of its group messages, read through
 * by position. Nothing shows until reloadData closes any open cursor, fetches a fresh cursor and
 * participant list from the message controller, and notifies the list. getView builds an event row
 * for entries that are not group messages, and otherwise a sent or received row depending on
 * whether the local user sent it. Each row shows a date header only when its local day differs
 * from the row above. Attachment clicks from rows pass through this adapter to the listener set on
 * it.
 */
package com.client.sdk.android.ui.chat;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.client.sdk.android.core.ConfigurationController;
import com.client.sdk.android.core.asset.AssetController;
import com.client.sdk.android.core.common.DonkyException;
import com.client.sdk.android.core.contacts.Contact;
import com.client.sdk.android.core.message.ConversationThread;
import com.client.sdk.android.core.message.GroupMessage;
import com.client.sdk.android.core.message.GroupMessageCursorIterator;
import com.client.sdk.android.core.message.GroupType;
import com.client.sdk.android.core.message.MessageController;
import com.client.sdk.android.core.message.Participants;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GroupMessageListAdapter extends MessageListAdapter {

    private final Logger log = LoggerFactory.getLogger(GroupMessageListAdapter.class);

    /**
     * ListView requires view types from 0 to getViewTypeCount() minus one, so these three values
     * must stay 0, 1 and 2.
     */
    private static final int VIEW_TYPE_RECEIVED = 0;
    private static final int VIEW_TYPE_SENT = 1;
    private static final int VIEW_TYPE_EVENT = 2;

    private ConversationThread conversationThread;
    /**
     * Null until reloadData runs; every reader checks both null and isOpen, so a missing or closed
     * cursor reads as an empty list.
     */
    private GroupMessageCursorIterator groupMessageCursorIterator;

    private Context context;
    private DateFormat receivedDateFormatter;
    private DateFormat receivedTimeFormatter;
    private MessageController messageController;
    private AssetController assetController;
    /**
     * Stays null if loading fails, and message rows are then bound with no contact.
     */
    private Participants participants;
    private ConfigurationController configurationController;
    private MessageView.AttachmentListener attachmentListener;

    public GroupMessageListAdapter(Context context, MessageController messageController, AssetController assetController,
            ConfigurationController configurationController, ConversationThread conversationThread) {
        this.context = context;
        this.messageController = messageController;
        this.assetController = assetController;
        this.configurationController = configurationController;
        this.conversationThread = conversationThread;
        // Both formatters follow the device locale and 12 or 24 hour setting as read from the
        // context at construction.
        this.receivedDateFormatter = android.text.format.DateFormat.getMediumDateFormat(context);
        this.receivedTimeFormatter = android.text.format.DateFormat.getTimeFormat(context);
    }

    // Closes the cursor backing this adapter if it is still open.
    public void close() {
        if (groupMessageCursorIterator != null && groupMessageCursorIterator.isOpen()) {
            groupMessageCursorIterator.close();
        }
    }

    /**
     * Returns null when there is no open cursor; otherwise the position goes straight to
     * getForIndex.
     */
    public GroupMessage getGroupMessage(int position) {
        return groupMessageCursorIterator != null && groupMessageCursorIterator.isOpen() ? groupMessageCursorIterator.getForIndex(position) : null;
    }

    @Override
    public int getCount() {
        return groupMessageCursorIterator != null && groupMessageCursorIterator.isOpen() ? groupMessageCursorIterator.getCount() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getGroupMessage(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they do not identify a message across reloads.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        GroupMessage m = getGroupMessage(position);
        // Only entries of type GroupType.GroupMessage become message rows, split by isSentMessage
        // against the configuration; every other type is drawn as an event row.
        return GroupType.GroupMessage.equals(m.getType()) ? (m != null && !m.isSentMessage(configurationController)) ? VIEW_TYPE_RECEIVED : VIEW_TYPE_SENT : VIEW_TYPE_EVENT;
    }

    public void setAttachmentListener(MessageView.AttachmentListener attachmentListener) {
        this.attachmentListener = attachmentListener;
    }

    /**
     * If loading throws, the field keeps the cursor just closed, so getCount returns 0 instead of
     * reading a closed cursor.
     */
    public void reloadData() {
        if (groupMessageCursorIterator != null && groupMessageCursorIterator.isOpen()) {
            groupMessageCursorIterator.close();
        }
        loadMessages();
        // Makes the ListView ask for getCount again and rebind its visible rows.
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (VIEW_TYPE_EVENT == getItemViewType(position)) {
            view = getEventView(position, convertView, parent);
        } else {
            view = getMessageView(position, convertView, parent);
        }
        return view;
    }

    private View getEventView(int position, View convertView, ViewGroup parent) {
        GroupEventView view = null;
        // The instanceof test keeps the cast from failing if a recycled view of the other row
        // family is offered.
        if (convertView != null && (convertView instanceof GroupEventView)) {
            view = (GroupEventView) convertView;
        }
        if (view == null) {
            view = new GroupEventView(context);
            view.setClickable(false);
        }
        GroupMessage cm = getGroupMessage(position);
        if (cm != null) {
            showHeaderIfRequired(cm, view, position);
            view.setGroupEvent(cm);
        }
        return view;

    }

    private View getMessageView(int position, View convertView, ViewGroup parent) {
        MessageView view = null;
        // ListView offers a convertView of the same view type, so a recycled view is already the
        // right sent or received subclass.
        if (convertView != null && (convertView instanceof MessageView)) {
            view = (MessageView) convertView;
        }
        if (view == null) {
            if (VIEW_TYPE_SENT == getItemViewType(position)) {
                view = new MessageSentView(context);
            } else {
                view = new MessageReceivedView(context);
            }
            // The adapter registers itself, so row clicks reach attachmentClicked and then the
            // listener given to setAttachmentListener.
            view.setAttachmentListener(this);
            view.setClickable(false);
        }

        GroupMessage cm = getGroupMessage(position);

        if (cm != null) {
            showHeaderIfRequired(cm, view, position);
            Contact contact = null;
            if (participants != null) {
                try {
                    // A lookup failure is logged and the row is still bound, without a contact.
                    contact = participants.getContactForMessage(cm);
                } catch (DonkyException e) {
                    log.error("Error loading participant for message", e);
                }
            }
            // Passing null as the expired body shows the message's own body; the thread's most
            // recent body goes in as the conversation title, which received rows show as the name
            // for some contact kinds.
            view.setMessage(cm, null, contact, conversationThread.getMostRecentBody(), assetController, receivedTimeFormatter);
        }
        return view;
    }

    /**
     * A date header is shown on the first row and wherever the local calendar day changes from the
     * previous row.
     */
    private void showHeaderIfRequired(GroupMessage groupMessage, MessageHeaderView view, int position) {
        DateFormat showHeader = null;
        if (position == 0) {
            showHeader = receivedDateFormatter;
        } else {
            // For example, messages sent at 23:50 and 00:10 local time fall on different days, so
            // the second row gets a header.
            GroupMessage previous = getGroupMessage(position - 1);
            // Both calendars use the local time zone, as the header's date does, so a day boundary
            // is local midnight.
            Calendar thisCal = Calendar.getInstance(TimeZone.getDefault());
            Calendar prevCal = Calendar.getInstance(TimeZone.getDefault());
            thisCal.setTimeInMillis(groupMessage.getSentTimeStamp());
            prevCal.setTimeInMillis(previous.getSentTimeStamp());
            if (!isSameDay(thisCal, prevCal)) {
                showHeader = receivedDateFormatter;
            }
        }
        if (showHeader != null) {
            view.setHeader(groupMessage.getSentTimeStamp(), showHeader);
        } else {
            view.hideHeader();
        }
    }

    private boolean isSameDay(Calendar thisCal, Calendar prevCal) {
        // All three fields are needed: 5 March and 5 April share a day of month, and the same date
        // a year apart shares month and day.
        return thisCal.get(Calendar.YEAR) == prevCal.get(Calendar.YEAR) && thisCal.get(Calendar.MONTH) == prevCal.get(Calendar.MONTH)
                && thisCal.get(Calendar.DAY_OF_MONTH) == prevCal.get(Calendar.DAY_OF_MONTH);
    }

    private void loadMessages() {
        try {
            groupMessageCursorIterator = messageController.getGroupMessages(conversationThread);
            // Fetched only after the cursor succeeds; if getGroupMessages throws, participants
            // keeps its previous value.
            participants = messageController.getParticipants(conversationThread);
        } catch (DonkyException e) {
            log.error("Error loading messages for group conversation", e);
        }
    }

    @Override
    public void attachmentClicked(View v) {
        // Forwards a click from any row to the listener registered on this adapter.
        attachmentListener.attachmentClicked(v);
    }
}
