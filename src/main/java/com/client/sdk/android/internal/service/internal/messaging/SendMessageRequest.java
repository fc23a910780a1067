/*
 * Builds the body for sending a message to individual recipients and sends it through the
 * inherited service. The constructor wraps a Message (the text, the conversation id, the context
 * items, and empty recipient and asset lists) inside a SendMessage body, and addRecipient and
 * addAsset append to those lists. doLoadDataFromNetwork runs the inherited checkCanLoad, then
 * passes the SendMessage body, with the inherited authorization, to the service's sendMessage
 * call. All additions must therefore be made before that call.
 */
package com.client.sdk.android.internal.service.internal.messaging;

import com.client.sdk.android.core.asset.Asset;
import com.client.sdk.android.internal.configuration.ConfigurationControllerInternal;
import com.client.sdk.android.internal.service.internal.InternalRequestCommon;
import com.google.gson.annotations.SerializedName;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SendMessageRequest extends InternalRequestCommon<SendMessageResponse> implements RequestWithAssets {

    private SendMessage sendMessage;

    public SendMessageRequest(ConfigurationControllerInternal configurationController, String body, String conversationId, Map<String, String> contextItems) {
        super(SendMessageResponse.class, configurationController);
        sendMessage = new SendMessage(configurationController, body, conversationId, contextItems);
    }

    /**
     * Each recipient pairs an external user id with its own sender message id. The list keeps the
     * order of the calls.
     */
    public void addRecipient(String externalUserId, String senderMessageId) {
        sendMessage.message.recipients.add(new Recipient(externalUserId, senderMessageId));
    }

    @Override
    public void addAsset(Asset asset) {
        // The Asset is added by reference, so changes made to it before sending still show up in
        // the body.
        sendMessage.message.assets.add(asset);
    }

    @Override
    public SendMessageResponse doLoadDataFromNetwork() throws Exception {
        checkCanLoad();
        return getService().sendMessage(authorization, sendMessage);
    }

    /**
     * Nests the message fields one level down, under the Message key.
     */
    public class SendMessage extends InternalRequest {

        @SerializedName("Message")
        private Message message;

        public SendMessage(ConfigurationControllerInternal configurationController, String body, String conversationId, Map<String, String> contextItems) {
            super(configurationController);
            this.message = new Message(body, conversationId, contextItems);
        }
    }


    public class Message {

        @SerializedName("Assets")
        private List<Asset> assets;

        @SerializedName("Body")
        private String body;

        @SerializedName("ConversationId")
        private String conversationId;

        @SerializedName("Recipients")
        private List<Recipient> recipients;

        @SerializedName("ContextItems")
        private Map<String, String> contextItems;

        public Message(String body, String conversationId, Map<String, String> contextItems) {
            this.body = body;
            this.conversationId = conversationId;
            this.recipients = new LinkedList<>();
            // The caller's map is stored as given, not copied, so edits made to it before sending
            // change what is sent.
            this.contextItems = contextItems;
            assets = new LinkedList<>();
        }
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
}
