/*
 * Builds the body for forwarding a stored rich message to other users and sends it through the
 * inherited service. The constructor copies the message's fields into a RichMessageDetails
 * snapshot and creates an empty ForwardingDetails. setForwardMessage sets the overlay text on that
 * ForwardingDetails, and addRecipient appends recipients to it. doLoadDataFromNetwork runs the
 * inherited checkCanLoad, then passes the body, with the inherited authorization, to the service's
 * forwardRichMessage call. The values are copied at construction, so changes made to the
 * RichMessage afterwards do not reach the body.
 */
package com.client.sdk.android.internal.service.internal.messaging;

import com.client.sdk.android.core.asset.Asset;
import com.client.sdk.android.internal.configuration.ConfigurationControllerInternal;
import com.client.sdk.android.internal.database.RichMessage;
import com.client.sdk.android.internal.service.internal.InternalRequestCommon;
import com.google.gson.annotations.SerializedName;

import java.util.LinkedList;
import java.util.List;

public class ForwardRichMessageRequest extends InternalRequestCommon<ForwardRichMessageResponse> {

    private ForwardRichMessage forwardRichMessage;

    public ForwardRichMessageRequest(ConfigurationControllerInternal configurationController, RichMessage richMessage) {
        super(ForwardRichMessageResponse.class, configurationController);
        forwardRichMessage = new ForwardRichMessage(richMessage);
    }

    /**
     * A later call replaces the earlier text. Without any call, the overlay stays null.
     */
    public void setForwardMessage(String reply) {
        forwardRichMessage.forwardingDetails.overlayMessage = reply;
    }

    /**
     * Each call appends one recipient that pairs an external user id with its own sender message
     * id. The list keeps the order of the calls.
     */
    public void addRecipient(String externalUserId, String senderMessageId) {
        forwardRichMessage.forwardingDetails.recipients.add(new Recipient(externalUserId, senderMessageId));
    }

    @Override
    public ForwardRichMessageResponse doLoadDataFromNetwork() throws Exception {
        checkCanLoad();
        return getService().forwardRichMessage(authorization, forwardRichMessage);
    }

    /**
     * Unlike the other request bodies here, it does not extend InternalRequest and takes no
     * configuration controller, so it carries only the two nested sections.
     */
    public class ForwardRichMessage {

        @SerializedName("RichMessageDetails")
        private RichMessageDetails richMessageDetails;

        @SerializedName("ForwardingDetails")
        private ForwardingDetails forwardingDetails;

        public ForwardRichMessage(RichMessage richMessage) {
            richMessageDetails = new RichMessageDetails(richMessage);
            forwardingDetails = new ForwardingDetails();
        }
    }

    public class ForwardingDetails {
        @SerializedName("OverlayMessage")
        private String overlayMessage;

        /**
         * Starts empty so addRecipient can append without a null check.
         */
        @SerializedName("Recipients")
        private List<Recipient> recipients = new LinkedList<>();
    }

    public class Recipient {
        @SerializedName("ExternalUserId")
        private String externalUserId;

        @SerializedName("SenderMessageId")
        private String senderMessageId;

        public Recipient(String externalUserId, String senderMessageId) {
            this.externalUserId = externalUserId;
            this.senderMessageId = senderMessageId;
        }

        public String getExternalUserId() {
            return externalUserId;
        }

        public String getSenderMessageId() {
            return senderMessageId;
        }
    }

    /**
     * Snapshot of the forwarded message, filled once in the constructor.
     */
    public class RichMessageDetails {

        @SerializedName("Assets")
        private List<Asset> assets = new LinkedList<>();

        @SerializedName("AvatarAssetId")
        private String avatarAssetId;

        @SerializedName("Body")
        private String body;

        @SerializedName("CanReply")
        private boolean canReply;

        @SerializedName("ConversationId")
        private String conversationId;

        @SerializedName("Description")
        private String description;

        @SerializedName("ExpiredBody")
        private String expiredBody;

        @SerializedName("ExpiryTimeStamp")
        private String expiryTimeStamp;

        @SerializedName("ExternalRef")
        private String externalRef;

        @SerializedName("MessageId")
        private String messageId;

        @SerializedName("SenderDisplayName")
        private String senderDisplayName;

        @SerializedName("SenderExternalUserId")
        private String senderExternalUserId;

        @SerializedName("SenderMessageId")
        private String senderMessageId;

        @SerializedName("SilentNotification")
        private boolean silentNotification;

        public RichMessageDetails(RichMessage richMessage) {
            this.avatarAssetId = richMessage.getAvatarAssetId();
            this.body = richMessage.getBody();
            this.canReply = richMessage.isCanReply();
            this.conversationId = richMessage.getConversationId();
            this.description = richMessage.getDescription();
            this.expiredBody = richMessage.getExpiredBody();
            // The nullable Long is passed through toTimestamp instead of being sent as a number.
            this.expiryTimeStamp = toTimestamp(richMessage.getExpiryTimeStamp());
            this.externalRef = richMessage.getExternalRef();
            this.messageId = richMessage.getMessageId();
            this.senderDisplayName = richMessage.getSenderDisplayName();
            this.senderExternalUserId = richMessage.getSenderExternalUserId();
            this.senderMessageId = richMessage.getSenderMessageId();
            this.silentNotification = richMessage.isSilentNotification();
        }

        /**
         * Wraps the value in the form /Date(n)/: for example, 1500 becomes "/Date(1500)/". A null
         * timestamp stays null instead of turning into "/Date(null)/" through string
         * concatenation.
         */
        private String toTimestamp(Long timestamp) {
            return timestamp == null ? null : "/Date(" + timestamp + ")/";
        }
    }
}
