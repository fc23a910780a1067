/*
 * Turns rich-message server notifications into stored RichMessage rows, then tells listeners and
 * the client notification controller about them. upsertFromNotificationExchange parses one
 * notification's data into RichMessageUpdate, loads or creates the row by message id, and copies
 * the fields across. An expired message with no expired body is dropped; any other message gets a
 * delete time stamped on it, is saved, and is sorted into the caller's added or updated list.
 * notifyRichMessagesUpdated takes lists of the same form, converts them to API objects, offers
 * them to each listener, and chooses between a visible and a silent notification. The DAO, the
 * configuration controller and the listener collection come from the RichMessageController
 * superclass.
 */
package com.client.sdk.android.internal;

import android.text.TextUtils;

import com.client.sdk.android.core.asset.Asset;
import com.client.sdk.android.core.asset.AssetController;
import com.client.sdk.android.core.common.DonkyException;
import com.client.sdk.android.core.common.OnError;
import com.client.sdk.android.core.richmessage.RichMessageController;
import com.client.sdk.android.core.richmessage.RichMessageListener;
import com.client.sdk.android.internal.configuration.ConfigurationControllerInternal;
import com.client.sdk.android.internal.database.DatabaseController;
import com.client.sdk.android.internal.database.RichMessage;
import com.client.sdk.android.internal.message.MessageControllerInternal;
import com.client.sdk.android.internal.service.ServiceController;
import com.client.sdk.android.internal.service.internal.notification.NotificationResponse;
import com.client.sdk.android.internal.utils.NotificationExchangeUpdate;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RichMessageControllerInternal extends RichMessageController {
    private final Logger log = LoggerFactory.getLogger(RichMessageControllerInternal.class);

    /**
     * 24 × 60 × 60 × 1000 milliseconds.
     */
    private static final int MILLIS_IN_ONE_DAY = 86400000;

    public RichMessageControllerInternal(MessageControllerInternal messageController, DatabaseController databaseController, ConfigurationControllerInternal configurationController, ServiceController serviceController, ContactControllerInternal contactController, AssetController assetController) {
        super(messageController, databaseController, configurationController, serviceController, contactController, assetController);
    }

    /**
     * Returns the populated message in every non-error case, including an expired message that was
     * neither saved nor added to either list. Callers should rely on the lists, not on the return
     * value, to learn what was stored.
     */
    public RichMessage upsertFromNotificationExchange(NotificationResponse.ServerNotification notification, List<RichMessage> added, List<RichMessage> updated) throws DonkyException {
        if (log.isDebugEnabled() && notification.getNotificationId() != null) {
            log.debug("Upserting rich message from server notification: " + notification.getNotificationId());
        }

        try {
            Gson gson = new GsonBuilder().create();
            RichMessageUpdate newMessage = gson.fromJson(notification.getData(), RichMessageUpdate.class);
            if (newMessage == null) {
                throw new DonkyException("Error parsing rich message data from server notification");
            }

            if (log.isDebugEnabled()) {
                log.debug("Got rich message from server notification with ID: " + newMessage.messageId);
            }

            boolean isAdded = false;
            // The message id decides the outcome: an existing row is overwritten in place and
            // later goes to the updated list, while a missing one is created and goes to the added
            // list.
            RichMessage m = richMessageDao.queryForId(newMessage.messageId);
            if (m == null) {
                if (log.isDebugEnabled()) {
                    log.debug("Creating new rich message");
                }
                m = new RichMessage(newMessage.messageId);
                isAdded = true;
            } else {
                if (log.isDebugEnabled()) {
                    log.debug("Updating existing rich message");
                }
            }
            // The expiry check below reads values set by this copy, so the copy has to come first.
            newMessage.toRichMessage(m);

            // TextUtils.isEmpty treats null and "" alike, so an expired message is kept only if it
            // has a non-empty body to show after expiry.
            if (m.isExpired() && TextUtils.isEmpty(m.getExpiredBody())) {
                // We don't need to keep this message
                if (log.isDebugEnabled()) {
                    log.debug("Ignoring expired rich message");
                }
            } else {
                long now = System.currentTimeMillis();
                // The cast makes the multiplication run in long. For example, 30 days gives 30 ×
                // 86,400,000 = 2,592,000,000 ms, which is above Integer.MAX_VALUE (2,147,483,647)
                // and would wrap around in int arithmetic.
                long maxDays = configurationController.getRichMessageAvailabilityDays() * (long) MILLIS_IN_ONE_DAY;
                // The delete time counts from now, so each update of an existing message pushes
                // its removal further out.
                m.setDeleteTimeStamp(now + maxDays);

                richMessageDao.createOrUpdate(m);
                if (isAdded) {
                    added.add(m);
                } else {
                    updated.add(m);
                }
            }

            return m;
        } catch (JsonSyntaxException e) {
            throw new DonkyException("Error parsing rich message data from server notification", e);
        } catch (SQLException e) {
            throw new DonkyException("Error saving rich message data from server notification", e);
        } catch (Throwable e) {
            throw new DonkyException("Unknown error saving rich message data from server notification", e);
        }
    }

    /**
     * Converts both lists to API objects once, so every listener receives the same two lists.
     */
    public void notifyRichMessagesUpdated(List<RichMessage> added, List<RichMessage> updated) {
        List<com.client.sdk.android.core.richmessage.RichMessage> a = new ArrayList<com.client.sdk.android.core.richmessage.RichMessage>(added.size());
        List<com.client.sdk.android.core.richmessage.RichMessage> u = new ArrayList<com.client.sdk.android.core.richmessage.RichMessage>(updated.size());

        for (RichMessage richMessage : added) {
            a.add(richMessage.toAPI());
        }

        for (RichMessage richMessage : updated) {
            u.add(richMessage.toAPI());
        }

        // Becomes true if any single listener returns true, no matter what the other listeners
        // return. A listener that throws is logged and reported to the error listeners and counts
        // as not having handled the messages.
        boolean silentNotification = false;
        for (RichMessageListener listener : richMessageListeners) {
            if (listener != null) {
                try {
                    boolean handled = listener.richMessagesUpdated(a, u);
                    if (handled) {
                        silentNotification = true;
                    }
                } catch (Throwable t) {
                    // Don't let these errors bubble up
                    log.warn("Error notifying listener of updated rich messages", t);
                    DonkyController.getInstance().notifyErrorListeners(new OnError(t));
                }
            }
        }

        // Only added messages can trigger a device notification; a batch of updates alone produces
        // none.
        if (a.size() > 0) {
            // A visible notification is raised only if no listener handled the batch and at least
            // one added message is not silent. For example, with two added messages, one silent
            // and one not, and no listener returning true, richMessageNotification runs; if every
            // added message is silent, silentNotification runs instead.
            if (!silentNotification) {
                // ONLY notify the user if there are SOME NON-SILENT messages

                boolean allSilent = true;
                for (com.client.sdk.android.core.richmessage.RichMessage richMessage : a) {
                    if (!richMessage.isSilentNotification()) {
                        allSilent = false;
                        break;
                    }
                }

                if (!allSilent) {
                    configurationController.getClientNotificationController().richMessageNotification();
                } else {
                    configurationController.getClientNotificationController().silentNotification();
                }
            } else {
                configurationController.getClientNotificationController().silentNotification();
            }
        }
    }

    /**
     * Gson target for the nested ForwardedBy JSON object of a forwarded message.
     */
    private class ForwardedBy {
        @SerializedName("DisplayName")
        private String displayName;
        @SerializedName("ExternalUserId")
        private String externalUserId;
        @SerializedName("InternalUserId")
        private String internalUserId;
    }

    /**
     * Gson target for one rich message's notification data; the inherited getTimestamp turns the
     * timestamp strings into Long values.
     */
    private class RichMessageUpdate extends NotificationExchangeUpdate {
        @SerializedName("MessageId")
        private String messageId;
        @SerializedName("SenderDisplayName")
        private String senderDisplayName;
        @SerializedName("SenderInternalUserId")
        private String senderInternalUserId;
        @SerializedName("SenderExternalUserId")
        private String senderExternalUserId;
        @SerializedName("SenderMessageId")
        private String senderMessageId;
        @SerializedName("AvatarAssetId")
        private String avatarAssetId;
        @SerializedName("ConversationId")
        private String conversationId;
        @SerializedName("ExternalRef")
        private String externalRef;
        @SerializedName("MessageType")
        private String messageType;
        @SerializedName("Body")
        private String body;
        @SerializedName("Description")
        private String description;
        @SerializedName("CanReply")
        private boolean canReply;
        @SerializedName("CanForward")
        private boolean canForward;
        @SerializedName("CanShare")
        private boolean canShare;
        @SerializedName("UrlToShare")
        private String urlToShare;
        @SerializedName("ExpiryTimeStamp")
        private String expiryTimestamp;
        @SerializedName("ExpiredBody")
        private String expiredBody;
        @SerializedName("SentTimestamp")
        private String sentTimestamp;
        @SerializedName("Assets")
        private List<Asset> assets;
        @SerializedName("ForwardedBy")
        private ForwardedBy forwardedBy;
        @SerializedName("ForwardingOverlayMessage")
        private String forwardingOverlayMessage;
        @SerializedName("SilentNotification")
        private boolean silentNotification;
        @SerializedName("ContextItems")
        private HashMap<String, String> contextItems;

        /**
         * Overwrites most fields of the row unconditionally, even with null, so a field missing
         * from an update clears the stored value. The sent timestamp and the three forwarded-by
         * fields are the exceptions: they are set only when present, so an existing row keeps its
         * earlier values when the update omits them.
         */
        private void toRichMessage(RichMessage m) {
            m.setSenderDisplayName(senderDisplayName);
            m.setSenderInternalUserId(senderInternalUserId);
            m.setSenderExternalUserId(senderExternalUserId);
            m.setSenderMessageId(senderMessageId);
            m.setAvatarAssetId(avatarAssetId);
            m.setConversationId(conversationId);
            m.setExternalRef(externalRef);
            m.setMessageType(messageType);
            m.setBody(body);
            m.setDescription(description);
            m.setExpiryTimeStamp(getExpiryTimestamp());
            // Stores null rather than an empty string, so an absent expired body is recorded in a
            // single form.
            if (!TextUtils.isEmpty(expiredBody)) {
                m.setExpiredBody(expiredBody);
            } else {
                m.setExpiredBody(null);
            }
            m.setCanReply(canReply);
            m.setCanForward(canForward);
            m.setCanShare(canShare);
            m.setUrlToShare(urlToShare);
            m.setSilentNotification(silentNotification);
            if (sentTimestamp != null) {
                m.setSentTimestamp(getSentTimestamp());
            }
            if (forwardedBy != null) {
                m.setForwardedByDisplayName(forwardedBy.displayName);
                m.setForwardedByExternalUserId(forwardedBy.externalUserId);
                m.setForwardedByInternalUserId(forwardedBy.internalUserId);
            }
            m.setForwardingOverlayMessage(forwardingOverlayMessage);
            // Every upsert, including an update of a message already read, marks the message
            // unread.
            m.setRead(false);
            m.setContextItems(contextItems);
        }

        /**
         * Parses the expiry string through the inherited getTimestamp helper.
         */
        protected Long getExpiryTimestamp() {
            return getTimestamp(expiryTimestamp);
        }

        /**
         * Parses the sent-time string the same way; toRichMessage calls this only when the string
         * is non-null.
         */
        protected Long getSentTimestamp() {
            return getTimestamp(sentTimestamp);
        }
    }
}
