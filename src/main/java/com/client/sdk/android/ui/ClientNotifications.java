/*
 * Implements ClientNotificationUI: gives the icon and LED resources for each notification type and
 * builds the PendingIntent behind each tap. Most taps reach DonkyActivity through
 * getDonkyActivityIntent, which marks the intent as opened from a notification. Chat messages get
 * a two-activity stack that ends in the conversation. Buttons on interactive messages go to
 * UserActionService, an external VIEW intent, a deep link or the main screen. Every PendingIntent
 * uses the same immutable, update-current flags, and the request codes keep different
 * notifications from sharing one PendingIntent.
 */
package com.client.sdk.android.ui;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.client.sdk.android.core.DonkyClient;
import com.client.sdk.android.core.message.ConversationThread;
import com.client.sdk.android.core.message.Message;
import com.client.sdk.android.core.notification.ClientNotificationType;
import com.client.sdk.android.core.notification.ClientNotificationUI;
import com.client.sdk.android.core.richmessage.RichMessage;
import com.client.sdk.android.core.service.UserActionService;
import com.client.sdk.android.internal.DonkyController;
import com.client.sdk.android.internal.message.InteractiveSimpleMessage;
import com.client.sdk.android.ui.chat.ConversationDetailActivity;

import java.util.Arrays;
import java.util.HashMap;

/**
 * The notifications' look (icons, LED colour) and what a tap on one opens: the SDK's own screens,
 * with the extras they read, or for the buttons of an interactive message a link or
 * {@link UserActionService}.
 */
class ClientNotifications implements ClientNotificationUI {

    /**
     * Read by DonkyController.donkyActivityOnCreate and UserActionService to remove the
     * notification.
     */
    private static final String EXTRA_KEY_NOTIFICATION_ID = "EXTRAS_KEY_NOTIFICATION_ID";

    /**
     * Android 12 and later require the mutability flag; the extras are always replaced by the
     * newest notification's.
     */
    private static final int PENDING_INTENT_FLAGS = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;

    // Request codes keep the pending intents apart: intents differing only in extras would
    // otherwise be one pending intent, the later overwriting the earlier's extras.
    private static final int REQUEST_GENERIC = 100;
    private static final int REQUEST_MESSAGE = 200;
    private static final int REQUEST_RICH_MESSAGE = 300;

    ClientNotifications() {
    }

    @Override
    public int getNotificationIconId(ClientNotificationType notificationType) {
        // Switching on a null type throws NullPointerException; every type other than the two
        // named gets the simple icon.
        switch (notificationType) {
            case RichMessage:
                return R.drawable.dk_ic_notification_rich;
            case Message:
                return R.drawable.dk_ic_notification_chat;
            default:
                return R.drawable.dk_ic_notification_simple;
        }
    }

    @Override
    public int getNotificationLEDColorId(ClientNotificationType notificationType) {
        // The type is not read; every notification gets the same LED colour.
        return R.color.dk_notification_led;
    }

    /**
     * Opens the main screen: on the messages tab for rich messages, the chat tab for chat messages.
     */
    @Override
    public PendingIntent getGenericNotificationIntent(ClientNotificationType notificationType, Context context) {
        Intent intent = getDonkyActivityIntent(context);
        // Types other than these two add no tab extra and open the main screen as it opens by
        // default.
        if (ClientNotificationType.RichMessage.equals(notificationType)) {
            intent.putExtra(DonkyActivity.EXTRA_KEY_MESSAGES, true);
        } else if (ClientNotificationType.Message.equals(notificationType)) {
            intent.putExtra(DonkyActivity.EXTRA_KEY_CHAT, true);
        }
        // The code is 100 plus the type's ordinal, for example 101 for ordinal 1, so each type
        // keeps its own PendingIntent and tab extra. The codes stay clear of REQUEST_MESSAGE while
        // there are fewer than 100 types.
        return PendingIntent.getActivity(context, REQUEST_GENERIC + notificationType.ordinal(), intent, PENDING_INTENT_FLAGS);
    }

    /**
     * Opens the conversation, with the chat list behind it for "back".
     */
    @Override
    public PendingIntent getMessageNotificationIntent(ConversationThread conversationThread, Context context) {
        // The last intent in the array is the one shown; this chat-tab main screen sits below it,
        // so back leaves the conversation for the chat list.
        Intent chatList = getDonkyActivityIntent(context);
        chatList.putExtra(DonkyActivity.EXTRA_KEY_CHAT, true);
        // A new task, as a stack built for a notification starts one.
        chatList.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        Intent conversation = new Intent(context, ConversationDetailActivity.class);
        conversation.putExtra(ConversationDetailActivity.EXTRA_CONVERSATION_ID, conversationThread.getConversationId());

        return PendingIntent.getActivities(context, REQUEST_MESSAGE, new Intent[]{chatList, conversation}, PENDING_INTENT_FLAGS);
    }

    @Override
    public String getMessageEmptyBody(Message message, Context context) {
        return context.getString(R.string.dk_chat_message_no_body);
    }

    /**
     * Opens the main screen on the rich message, which shows it (or says it has expired).
     */
    @Override
    public PendingIntent getRichMessageNotificationIntent(RichMessage richMessage, Context context) {
        Intent intent = getDonkyActivityIntent(context);
        // The id travels under the plain key "messageId", and whatever reads it must use the same
        // literal.
        intent.putExtra("messageId", richMessage.getMessageId());
        return PendingIntent.getActivity(context, REQUEST_RICH_MESSAGE, intent, PENDING_INTENT_FLAGS);
    }

    /**
     * A tap on an interactive message or one of its buttons. Dismiss goes to UserActionService,
     * which removes the notification and reports the action; an external URL opens in the app
     * that shows it and a deep link in this app; anything else opens the main screen, which
     * reports the action. Each intent carries the reporting data, the message's context items and
     * the notification id.
     *
     * @param data the button's URL or deep link
     * @param interactiveActionIndex the id the notification is posted under
     */
    @Override
    public PendingIntent getInteractiveNotificationIntent(Context context, InteractiveSimpleMessage.InteractionType interactionType,
                                                         String data, HashMap<String, String> actionData,
                                                         HashMap<String, String> deliveredActionData, Integer interactiveActionIndex) {
        Intent intent;
        boolean isService = false;
        // Dismiss opens no screen: the intent goes to UserActionService and is wrapped with
        // getService below rather than getActivity.
        if (InteractiveSimpleMessage.InteractionType.ACTION_DISMISS.equals(interactionType)) {
            intent = new Intent(context, UserActionService.class);
            isService = true;
        } else if (InteractiveSimpleMessage.InteractionType.ACTION_EXTERNAL_URL.equals(interactionType) && !TextUtils.isEmpty(data)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data));
            // NEW_TASK lets the viewing app start from outside any activity, as a notification tap
            // does.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else if (InteractiveSimpleMessage.InteractionType.ACTION_DEEP_LINK.equals(interactionType) && !TextUtils.isEmpty(data)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data));
            // setPackage limits the deep link to this app's own activities.
            intent.setPackage(context.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent = getDonkyActivityIntent(context);
        }

        // Copies, as the caller goes on changing its maps for the next button.
        if (actionData != null) {
            intent.putExtra(DonkyClient.reportingHashMapTag, new HashMap<String, String>(actionData));
        }
        if (deliveredActionData != null) {
            intent.putExtra(DonkyClient.contextItemsHashMapTag, new HashMap<String, String>(deliveredActionData));
        }
        if (interactiveActionIndex != null) {
            // Stored as a plain int, so it is read back with getIntExtra.
            intent.putExtra(EXTRA_KEY_NOTIFICATION_ID, interactiveActionIndex.intValue());
        }

        // One request code per notification and button.
        String userAction = actionData != null ? actionData.get(InteractiveSimpleMessage.EXTRA_KEY_USER_ACTION) : null;
        // Arrays.hashCode counts null as 0: index 5 with user action "A" gives 31 * (31 + 5) + 65
        // = 1181, and both null give 961. Separate codes keep each button's extras apart despite
        // FLAG_UPDATE_CURRENT.
        int requestCode = Arrays.hashCode(new Object[]{interactiveActionIndex, userAction});

        if (isService) {
            return PendingIntent.getService(context, requestCode, intent, PENDING_INTENT_FLAGS);
        }
        return PendingIntent.getActivity(context, requestCode, intent, PENDING_INTENT_FLAGS);
    }

    /**
     * The main screen, marked as opened from a notification, on top of any earlier instance.
     */
    private static Intent getDonkyActivityIntent(Context context) {
        Intent intent = new Intent(context, DonkyActivity.class);
        intent.putExtra(DonkyController.EXTRA_KEY_IS_APP_OPENED_FROM_NOTIFICATION, true);
        // CLEAR_TOP finishes anything above an existing DonkyActivity in its task and brings that
        // activity forward; NEW_TASK is needed because a notification starts the intent from
        // outside any activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }
}
