/*
 * Renders one row of the conversation list: avatar, new-message marker, received date and time,
 * message count, chat type, title, body and a selected background. Each setConversation call
 * resets and fills every part, so a reused view keeps nothing from the thread it showed before.
 * For group threads with two or more participant avatar ids, the view keeps the ids and the asset
 * controller. showNextAvatar, called from outside, then cross-fades between two stacked image
 * views, loading the next avatar into the hidden one.
 */
package com.client.sdk.android.ui.chat;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.client.sdk.android.core.asset.AssetController;
import com.client.sdk.android.core.message.ConversationThread;
import com.client.sdk.android.core.message.ConversationThreadType;
import com.client.sdk.android.ui.R;
import com.client.sdk.android.ui.utils.UIUtils;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public class ConversationSummaryView extends LinearLayout {

    private ImageView messageIconView;
    /**
     * The two stacked image views take turns as the visible avatar during a cross-fade.
     */
    private ImageView assetView;
    private ImageView assetViewSecondary;
    /**
     * The image view that is on top now, which is the one the next fade hides.
     */
    private ImageView currentAssetView;
    private View newView;
    private TextView receivedView;
    private TextView titleView;
    private TextView messagesView;
    private ImageView typeImageView;
    private TextView typeView;
    private TextView descriptionView;
    
    /**
     * Non-null only for group threads with at least two avatar ids. Set to null in every other
     * case, which turns showNextAvatar into a no-op.
     */
    private List<String> participantAvatarAssetIds;
    /**
     * Stored only when cycling starts, for use by showNextAvatar.
     */
    private AssetController assetController;
    /**
     * Position in participantAvatarAssetIds of the avatar now shown.
     */
    private int currentAvatarAssetIndex;
    private static final int CYCLE_AVATAR_FADE_TIME_MS = 500;
    
    public ConversationSummaryView(Context context) {
        super(context);
        init(context);
    }
    
    public ConversationSummaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    @TargetApi(11)
    public ConversationSummaryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    /**
     * Every helper handles a null conversation by showing empty texts, a count of 0, the
     * single-chat type and the default contact avatar. The formatters are used only when a
     * non-negative timestamp is present.
     */
    public void setConversation(ConversationThread conversation, boolean isSelected, AssetController assetController,
                                DateFormat receivedDateFormatter, DateFormat receivedTimeFormatter) {
        showAvatar(conversation, assetController);
        showNew(conversation);
        showRecievedTime(conversation, receivedDateFormatter, receivedTimeFormatter);
        showMessages(conversation);
        showConversation(conversation);
        
        // colour the background if selected
        showSelected(isSelected);
    }
    
    private void showAvatar(ConversationThread conversation, AssetController assetController) {
        // Stops any fade left from the row's earlier binding and puts the primary view back on top
        // before a new avatar is chosen.
        assetView.clearAnimation();
        assetViewSecondary.clearAnimation();
        assetView.setVisibility(View.VISIBLE);
        assetViewSecondary.setVisibility(View.GONE);
        currentAssetView = assetView;
        // Any thread type other than Single is treated as a group.
        if ((conversation != null) && !ConversationThreadType.Single.equals(conversation.getType())) {
            participantAvatarAssetIds = conversation.getGroupParticipantAvatarAssetIds();
            // Zero ids show the default group image and one id is loaded once, both without
            // cycling. Two or more ids start cycling at index 0.
            if ((participantAvatarAssetIds == null) || (participantAvatarAssetIds.size() == 0)) {
                assetView.setImageResource(R.drawable.dk_group_avatar_default);
                participantAvatarAssetIds = null;
            } else if (participantAvatarAssetIds.size() == 1) {
                assetController.loadAsset(participantAvatarAssetIds.get(0), assetView, R.drawable.dk_group_avatar_default);
                participantAvatarAssetIds = null;
            } else {
                this.assetController = assetController;
                currentAvatarAssetIndex = 0;
                assetController.loadAsset(participantAvatarAssetIds.get(currentAvatarAssetIndex), assetView, R.drawable.dk_group_avatar_default);
            }
        } else {
            if ((conversation != null) && !TextUtils.isEmpty(conversation.getMostRecentAvatarAssetId())) {
                assetController.loadAsset(conversation.getMostRecentAvatarAssetId(), assetView, R.drawable.dk_contacts_avatar_default);
            } else {
                assetView.setImageResource(R.drawable.dk_contacts_avatar_default);
            }
            participantAvatarAssetIds = null;
        }
    }
    
    /**
     * The index wraps around, so with 3 ids it goes 0, 1, 2, 0.
     */
    public void showNextAvatar() {
        if ((participantAvatarAssetIds != null) && (participantAvatarAssetIds.size() > 0)) {
            currentAvatarAssetIndex++;
            if (currentAvatarAssetIndex == participantAvatarAssetIds.size()) {
                currentAvatarAssetIndex = 0;
            }
            ImageView primary = assetView;
            ImageView secondary = assetViewSecondary;
            // When the secondary view is on top the roles swap, so the visible view is always the
            // one that fades out.
            if (currentAssetView == secondary) {
                primary = assetViewSecondary;
                secondary = assetView;
            }
            // load the asset into the secondary image
            assetController.loadAsset(participantAvatarAssetIds.get(currentAvatarAssetIndex), secondary, R.drawable.dk_group_avatar_default);
            // fade in the secondary image
            AlphaAnimation inAnim = createAnimation(secondary, View.VISIBLE);
            // fade out the primary image
            AlphaAnimation outAnim = createAnimation(primary, View.GONE);
            // The incoming view is made visible before its fade-in starts. The outgoing view
            // becomes GONE only when its own fade ends.
            secondary.setVisibility(View.VISIBLE);
            // start the animation
            secondary.startAnimation(inAnim);
            primary.startAnimation(outAnim);
            currentAssetView = secondary;
        }
    }
    
    private void showMessages(ConversationThread conversation) {
        // A null conversation counts as 0. The count is cast to int only to pick the plural form,
        // so a count of 1 selects the singular string.
        long count = conversation == null ? 0 : conversation.getMessageCount();
        String messages = getResources().getQuantityString(R.plurals.dk_conversation_message_count, (int)count, count);
        messagesView.setText(messages);
        messageIconView.setImageResource(R.drawable.dk_ic_conversation_count);
        
        // any conversation that is not a single chat is shown as a group chat
        if ((conversation != null) && !ConversationThreadType.Single.equals(conversation.getType())) {
            typeView.setText(R.string.dk_conversation_type_group);
            typeImageView.setImageResource(R.drawable.dk_ic_conversation_group_chat);
        } else {
            typeView.setText(R.string.dk_conversation_type_single);
            typeImageView.setImageResource(R.drawable.dk_ic_conversation_single_chat);
        }
    }
    
    private void showConversation(ConversationThread conversation) {
        if (conversation != null) {
            titleView.setText(conversation.getMostRecentTitle());
            if (!TextUtils.isEmpty(conversation.getMostRecentBody())) {
                descriptionView.setText(Html.fromHtml(conversation.getMostRecentBody()));
            } else {
                descriptionView.setText(R.string.dk_chat_message_no_body);
            }
        } else {
            titleView.setText("");
            descriptionView.setText("");
        }
    }
    
    private void showNew(ConversationThread conversation) {
        if ((conversation != null) && conversation.isHasNewMessage()) {
            newView.setVisibility(View.VISIBLE);
            titleView.setTextColor(getResources().getColor(R.color.dk_highlight_light));
        } else {
            newView.setVisibility(View.INVISIBLE);
            titleView.setTextColor(getResources().getColor(UIUtils.getTextColorId(getContext())));
        }
    }
    
    private void showRecievedTime(ConversationThread conversation, DateFormat receivedDateFormatter, DateFormat receivedTimeFormatter) {
        Long timestamp = conversation == null ? null : conversation.getMostRecentTimestamp();
        
        // A missing or negative timestamp leaves the received text empty.
        if ((timestamp != null) && (timestamp >= 0)) {
            Date sent = new Date(timestamp);
            String date = receivedDateFormatter.format(sent);
            String time = receivedTimeFormatter.format(sent);
            receivedView.setText(date + " " + time);
        } else {
            receivedView.setText("");
        }
    }
    
    private void showSelected(boolean isSelected) {
        if (isSelected) {
            setBackgroundResource(R.color.dk_conversation_selected);
        } else {
            setBackgroundResource(android.R.color.transparent);
        }
    }
    
    /**
     * GONE gives a fade from 1 to 0, and any other value a fade from 0 to 1. The listener applies
     * the given visibility when the fade ends.
     */
    private AlphaAnimation createAnimation(View animView, int visabilityOnEnd) {
        float start = 0;
        float end = 1;
        if (visabilityOnEnd == View.GONE) {
            start = 1;
            end = 0;
        }
        AlphaAnimation inAnim = new AlphaAnimation(start, end);
        inAnim.setDuration(CYCLE_AVATAR_FADE_TIME_MS);
        inAnim.setAnimationListener(new InOutAnimationListener(animView, visabilityOnEnd));
        return inAnim;
    }
    
    private void init(Context context) {
        // inflate layout
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.dk_conversation_list_item, this, true);

        // get the view object references
        assetView = (ImageView) findViewById(R.id.dk_conversation_image);
        assetViewSecondary = (ImageView) findViewById(R.id.dk_conversation_image_secondary);
        currentAssetView = assetView;
        newView = findViewById(R.id.dk_conversation_new);
        receivedView = (TextView) findViewById(R.id.dk_conversation_received);
        titleView = (TextView) findViewById(R.id.dk_conversation_title);
        messageIconView = (ImageView) findViewById(R.id.dk_conversation_message_icon);
        messagesView = (TextView) findViewById(R.id.dk_conversation_messages);
        typeImageView = (ImageView) findViewById(R.id.dk_conversation_chat_type_image);
        typeView = (TextView) findViewById(R.id.dk_conversation_type);
        descriptionView = (TextView) findViewById(R.id.dk_conversation_description);
    }
    
    /**
     * Sets the target visibility on its view only when the animation ends. The start and repeat
     * callbacks do nothing.
     */
    private class InOutAnimationListener implements Animation.AnimationListener {

        private View animView;
        private int visabilityOnEnd;

        private InOutAnimationListener(View animView, int visabilityOnEnd) {
            this.animView = animView;
            this.visabilityOnEnd = visabilityOnEnd;
        }

        public void onAnimationEnd(Animation animation) {
            animView.setVisibility(visabilityOnEnd);
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
        }
    }
}
