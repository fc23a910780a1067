/*
 * Lists conversation threads, one ConversationSummaryView per row. The base adapter asks
 * createCursorIterator for a cursor, built by the message controller from the inherited filter,
 * and getView reads each thread by position with getT and hands it, its selection state and two
 * formatters to the row view.
 */
package com.client.sdk.android.ui.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.client.sdk.android.core.asset.AssetController;
import com.client.sdk.android.core.common.DonkyException;
import com.client.sdk.android.core.message.ConversationCursorIterator;
import com.client.sdk.android.core.message.ConversationThread;
import com.client.sdk.android.core.message.MessageController;
import com.client.sdk.android.internal.database.CursorIterator;
import com.client.sdk.android.ui.DonkyListAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An adapter to display the list of {@link ConversationThread} objects.
 * 
 */

public class ConversationListAdapter extends DonkyListAdapter<ConversationThread> {
    /**
     * Fixed day, abbreviated month and four-digit year pattern using the default locale's month
     * names; unlike the time formatter it ignores the device's date settings.
     */
    private static final String DATE_FORMAT = "dd MMM yyyy";
    private final Logger log = LoggerFactory
            .getLogger(ConversationListAdapter.class);
    private Context context;
    private MessageController messageController;
    private AssetController assetController;
    private DateFormat receivedDateFormatter;
    private DateFormat receivedTimeFormatter;

    @SuppressLint("SimpleDateFormat")
    public ConversationListAdapter(Context context, MessageController messageController,
            AssetController assetController) {
        super();
        this.context = context;
        this.messageController = messageController;
        this.assetController = assetController;
        this.receivedDateFormatter = new SimpleDateFormat(DATE_FORMAT);
        // Follows the device's 12 or 24 hour setting.
        this.receivedTimeFormatter = android.text.format.DateFormat.getTimeFormat(context);
    }
    
    @Override
    protected CursorIterator<ConversationThread> createCursorIterator() {
    	ConversationCursorIterator conversationsForDisplay = null;
    	try {
			conversationsForDisplay = messageController.getConversationsForDisplay(filter);
		} catch (DonkyException e) {
			log.error("Error loading conversations for display", e);
		}
        return conversationsForDisplay;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ConversationSummaryView view;
        // A recycled ConversationSummaryView is refilled; any other convertView is dropped and a
        // new row built.
        if (convertView != null && convertView instanceof ConversationSummaryView) {
            view = (ConversationSummaryView) convertView;
        } else {
            view = new ConversationSummaryView(this.context);
        }
        
        ConversationThread rm = getT(position);
        view.setConversation(rm, isSelected(position), assetController, receivedDateFormatter, receivedTimeFormatter);
        
        return view;
    }
}
