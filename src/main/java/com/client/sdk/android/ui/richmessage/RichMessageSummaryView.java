/*
 * Renders one rich message as a list row. init inflates the row layout into this layout and caches
 * its child views and the received-text format. setRichMessage then fills the avatar, sent time,
 * description, unread marker and background from a RichMessage. Each call sets every one of these
 * parts in both branches, so binding a different message replaces all of the previous message's
 * content.
 */
package com.client.sdk.android.ui.richmessage;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.client.sdk.android.core.asset.AssetController;
import com.client.sdk.android.core.richmessage.RichMessage;
import com.client.sdk.android.ui.R;

import java.text.DateFormat;
import java.util.Date;

public class RichMessageSummaryView extends LinearLayout {

    private ImageView assetView;
    private TextView receivedView;
    private TextView descriptionView;
    private View newView;

    private String received;

    /**
     * Each constructor calls init, so the child view fields are set before setRichMessage can be
     * used.
     */
    public RichMessageSummaryView(Context context)
    {
        super(context);
        init(context);
    }

    public RichMessageSummaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB) // API 11
    public RichMessageSummaryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void setRichMessage(RichMessage richMessage, boolean isSelected, AssetController assetController, DateFormat receivedDateFormatter, DateFormat receivedTimeFormatter) {

        // Avatar
        if (TextUtils.isEmpty(richMessage.getAvatarAssetId()))
            assetView.setImageResource(R.drawable.dk_rich_message_avatar_defualt);
        else
            assetController.loadAsset(richMessage.getAvatarAssetId(), assetView, R.drawable.dk_rich_message_avatar_defualt);

        // Received
        // Date will be null or -1 if the sent notification number hasn't been received.        
        Long timestamp = richMessage.getSentTimestamp();
        // A null or negative sent timestamp clears the text instead of showing a date. For a set
        // timestamp, the date and time parts are joined with a space, so "1/2/15" and "10:30"
        // become "1/2/15 10:30", and that string is placed into the received format.
        if (timestamp != null && timestamp >= 0) {
            Date sent = new Date(richMessage.getSentTimestamp());
            String date = receivedDateFormatter.format(sent);
            String time = receivedTimeFormatter.format(sent);
            receivedView.setText(String.format(received, date + " " + time));        
        }
        else {
            receivedView.setText("");
        }

        // Description
        descriptionView.setText(richMessage.getDescription());

        // New
        newView.setVisibility(richMessage.isRead() ? View.INVISIBLE : View.VISIBLE);

        // Selected
        if (isSelected) {
            // The unselected branch resets the background to transparent, so a highlight from an
            // earlier selected binding does not remain.
            this.setBackgroundResource(R.color.dk_rich_message_selected);
        }
        else {
            this.setBackgroundResource(android.R.color.transparent);
        }
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.dk_rich_message_list_item, this, true);

        assetView = (ImageView) findViewById(R.id.dk_rich_message_image);
        receivedView = (TextView) findViewById(R.id.dk_rich_message_received);
        descriptionView = (TextView) findViewById(R.id.dk_rich_message_description);
        newView = findViewById(R.id.dk_rich_message_new);

        // Loaded once here and used as a format pattern in setRichMessage, which fills its
        // placeholder with the joined date and time.
        received = context.getString(R.string.dk_message_received);
    }
}
