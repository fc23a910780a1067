/*
 * Sent chat row: after MessageView binds the time, body and attachments, it shows the message's
 * delivery state as a status text and icon. Each state sets both views, so a recycled row never
 * keeps an earlier status for a covered state. Attachments are created by the base class and then
 * have the tri-left flag of their image view turned off.
 */
package com.client.sdk.android.ui.chat;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.client.sdk.android.core.asset.Asset;
import com.client.sdk.android.core.asset.AssetController;
import com.client.sdk.android.core.contacts.Contact;
import com.client.sdk.android.core.message.Message;
import com.client.sdk.android.ui.R;
import com.client.sdk.android.ui.utils.ChatAttachmentView;

import java.text.DateFormat;

public class MessageSentView extends MessageView {

    private ImageView statusIcon;
    private TextView statusView;

    public MessageSentView(Context context) {
        super(context);
    }

    public MessageSentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public MessageSentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setMessage(Message message, String expiredBody, Contact from, String conversationRecentTitle,
            AssetController assetController, DateFormat receivedTimeFormatter) {
        super.setMessage(message, expiredBody, from, conversationRecentTitle, assetController, receivedTimeFormatter);

        // The state must not be null, because a switch on a null enum throws NullPointerException.
        Message.State state = message.getState();

        // A state with no case here leaves the status text and icon unchanged, which on a recycled
        // row means the earlier message's values.
        switch (state) {
            case NotSent:
                statusView.setText(R.string.dk_chat_state_not_sent);
                // NotSent keeps a status text but clears the icon by using a transparent colour.
                statusIcon.setImageResource(android.R.color.transparent);
                break;
            case FailedToSend:
                statusView.setText(R.string.dk_chat_state_failed_to_send);
                statusIcon.setImageResource(R.drawable.dk_ic_chat_message_status_failed);
                break;
            case SentToServer:
                statusView.setText(R.string.dk_chat_state_sent_to_server);
                statusIcon.setImageResource(R.drawable.dk_ic_chat_message_status_sent);
                break;
            case Sent:
                statusView.setText(R.string.dk_chat_state_sent);
                statusIcon.setImageResource(R.drawable.dk_ic_chat_message_status_sent);
                break;
            // Rejected, Failed, FailedOnHold and FailedToSend all share the failed icon and differ
            // only in text.
            case Rejected:
                statusView.setText(R.string.dk_chat_state_rejected);
                statusIcon.setImageResource(R.drawable.dk_ic_chat_message_status_failed);
                break;
            case Failed:
                statusView.setText(R.string.dk_chat_state_failed);
                statusIcon.setImageResource(R.drawable.dk_ic_chat_message_status_failed);
                break;
            case FailedOnHold:
                statusView.setText(R.string.dk_chat_state_failed_on_hold);
                statusIcon.setImageResource(R.drawable.dk_ic_chat_message_status_failed);
                break;
            case Delivered:
                statusView.setText(R.string.dk_chat_state_delivered);
                statusIcon.setImageResource(R.drawable.dk_ic_chat_message_status_delivered);
                break;
            // NotRead also uses the failed icon, not the delivered or read icon.
            case NotRead:
                statusView.setText(R.string.dk_chat_state_not_read);
                statusIcon.setImageResource(R.drawable.dk_ic_chat_message_status_failed);
                break;
            case Read:
                statusView.setText(R.string.dk_chat_state_read);
                statusIcon.setImageResource(R.drawable.dk_ic_chat_message_status_read);
                break;
        }
    }

    @Override
    protected ChatAttachmentView createAttachmentView(AssetController assetController, Asset asset, String messageId) {
        // The base method picks an image or file view and sets its tags and click listener; this
        // override changes only the image view's tri-left flag.
        ChatAttachmentView v = super.createAttachmentView(assetController, asset, messageId);
        (v.getImageView()).setTriLeft(false);
        return v;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dk_chat_message_sent;
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        // These lookups work only after super.init has inflated the sent layout.
        statusView = (TextView) findViewById(R.id.dk_chat_message_status);
        statusIcon = (ImageView) findViewById(R.id.dk_chat_message_status_image);
    }
}
