/*
 * Supplies the list rows for rich messages. The superclass asks createCursorIterator for the
 * messages that match its filter. getView then fills one reusable RichMessageSummaryView per row
 * with the message, whether it is selected, and date and time formatters that every row shares.
 */
package com.client.sdk.android.ui.richmessage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.client.sdk.android.core.asset.AssetController;
import com.client.sdk.android.core.common.DonkyException;
import com.client.sdk.android.core.richmessage.RichMessage;
import com.client.sdk.android.core.richmessage.RichMessageController;
import com.client.sdk.android.core.richmessage.RichMessageCursorIterator;
import com.client.sdk.android.internal.database.CursorIterator;
import com.client.sdk.android.ui.DonkyListAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An adapter to display the list of {@link RichMessage} objects matching the current filter.
 */
public class RichMessageListAdapter extends DonkyListAdapter<RichMessage> {
    private static final String DATE_FORMAT = "dd MMM yyyy";
    private final Logger log = LoggerFactory.getLogger(RichMessageListAdapter.class);
    private Context context;
    private RichMessageController richMessageController;
    private AssetController assetController;
    private DateFormat receivedDateFormatter;
    private DateFormat receivedTimeFormatter;

    /**
     * SimpleDateFormat takes the default locale for month names; the lint warning about that is
     * suppressed.
     */
    @SuppressLint("SimpleDateFormat")
    public RichMessageListAdapter(Context context, RichMessageController richMessageController,
            AssetController assetController) {
        super();
        this.context = context;
        this.richMessageController = richMessageController;
        this.assetController = assetController;
        // The same fixed date pattern as the conversation list; the time follows the device.
        this.receivedDateFormatter = new SimpleDateFormat(DATE_FORMAT);
        this.receivedTimeFormatter = android.text.format.DateFormat.getTimeFormat(context);
    }

    @Override
    protected CursorIterator<RichMessage> createCursorIterator() {
        // On a database error the error is logged and null is returned in place of an iterator.
        RichMessageCursorIterator richMessagesForDisplay = null;
        try {
            richMessagesForDisplay = richMessageController.getRichMessagesForDisplay(filter);
        } catch (DonkyException e) {
            log.error("Error loading rich messages for display", e);
        }
        return richMessagesForDisplay;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RichMessageSummaryView view;
        // A recycled row is reused only when it is a RichMessageSummaryView; otherwise a new one
        // is made with the adapter's context.
        if (convertView != null && convertView instanceof RichMessageSummaryView) {
            view = (RichMessageSummaryView) convertView;
        } else {
            view = new RichMessageSummaryView(this.context);
        }

        RichMessage richMessage = getT(position);
        // The formatters are made once in the constructor and shared by every row, not built per
        // view.
        view.setRichMessage(richMessage, isSelected(position), assetController, receivedDateFormatter, receivedTimeFormatter);

        return view;
    }
}
