/*
 * Received chat row: after MessageView binds the time, body and attachments, it fills in the
 * sender's avatar and display name. The avatar comes through the asset controller when the contact
 * has an avatar id and is the default drawable otherwise. Without a contact, the avatar is reset
 * to the default and the name is cleared, so a recycled row drops the earlier sender.
 */
package com.client.sdk.android.ui.chat;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.client.sdk.android.core.asset.AssetController;
import com.client.sdk.android.core.contacts.Contact;
import com.client.sdk.android.core.message.Message;
import com.client.sdk.android.ui.R;

import java.text.DateFormat;

public class MessageReceivedView extends MessageView {

    private ImageView avatarView;
    private TextView displayNameView;

    public MessageReceivedView(Context context) {
        super(context);
    }

    public MessageReceivedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public MessageReceivedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setMessage(Message message, String expiredBody, Contact from, String conversationRecentTitle,
            AssetController assetController, DateFormat receivedTimeFormatter) {
        super.setMessage(message, expiredBody, from, conversationRecentTitle, assetController, receivedTimeFormatter);
        // With no contact, the avatar falls back to the default and the display name is cleared,
        // so a recycled view does not show an old name.
        if (from != null) {
            // A null or empty avatar id uses the default drawable directly; loadAsset also gets
            // the default, as a fallback image for the view.
            if (TextUtils.isEmpty(from.getAvatarId())) {
                avatarView.setImageResource(R.drawable.dk_contacts_avatar_default);
            } else {
                assetController.loadAsset(from.getInternalId(), from.getAvatarId(), avatarView, R.drawable.dk_contacts_avatar_default);
            }
            // Standard and messaging identity contacts show the passed conversation title instead
            // of their own display name; the group adapter passes the thread's most recent body
            // here.
            if (from.isStandard() || from.isMessagingIdentity()) {
                displayNameView.setText(conversationRecentTitle);
            } else {
                displayNameView.setText(from.getDisplayName());
            }
        } else {
            avatarView.setImageResource(R.drawable.dk_contacts_avatar_default);
            displayNameView.setText("");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dk_chat_message_received;
    }

    @Override
    protected void init(Context context) {
        // super.init must run first, because it inflates the layout that the following lookups
        // search.
        super.init(context);
        avatarView = (ImageView) findViewById(R.id.dk_chat_message_avatar);
        displayNameView = (TextView) findViewById(R.id.dk_chat_message_display_name);
    }

    @Override
    protected float getExtraMessageWidth() {
        // Received rows subtract an extra asset height dimension on top of the base width reserve,
        // so their body text gets a narrower maximum than sent rows.
        return super.getExtraMessageWidth() + getResources().getDimension(R.dimen.dk_chat_message_asset_height);
    }

}
