/*
 * Builds the body for sending a message to a group and sends it through the inherited service. The
 * shorter constructor delegates to the longer one with a null externalRef. The SendToGroup body
 * keeps the text, the conversation id, the group id, an asset list and a participant list, and
 * addAsset and addParticipant append to those lists. doLoadDataFromNetwork runs the inherited
 * checkCanLoad, then passes the body, with the inherited authorization, to the service's
 * sendToGroup call.
 */
package com.client.sdk.android.internal.service.internal.messaging;

import com.client.sdk.android.core.asset.Asset;
import com.client.sdk.android.internal.configuration.ConfigurationControllerInternal;
import com.client.sdk.android.internal.service.internal.InternalRequestCommon;
import com.google.gson.annotations.SerializedName;

import java.util.LinkedList;
import java.util.List;

public class SendToGroupRequest extends InternalRequestCommon<SendToGroupResponse> implements RequestWithAssets, RequestWithInternalParticipants {

    private SendToGroup createGroup;

    public SendToGroupRequest(ConfigurationControllerInternal configurationController, String body, String conversationId, String groupId) {
        // Delegating keeps a single construction path. SendToGroup turns the null externalRef into
        // an empty string.
        this(configurationController, body, conversationId, groupId, null);
    }

    public SendToGroupRequest(ConfigurationControllerInternal configurationController, String body, String conversationId, String groupId, String externalRef) {
        super(SendToGroupResponse.class, configurationController);
        createGroup = new SendToGroup(configurationController, body, conversationId, groupId, externalRef);
    }

    @Override
    public void addParticipant(String internalUserId, String displayName, String senderMessageId) {
        // The interface passes the display name before the sender message id, but Participant's
        // constructor takes them the other way round, so the arguments are reordered here.
        createGroup.participants.add(new Participant(internalUserId, senderMessageId, displayName));
    }

    @Override
    public void addAsset(Asset asset) {
        createGroup.assets.add(asset);
    }

    @Override
    public SendToGroupResponse doLoadDataFromNetwork() throws Exception {
        checkCanLoad();
        return getService().sendToGroup(authorization, createGroup);
    }


    /**
     * Holds the body fields directly, unlike SendMessage, which nests them under a Message key.
     */
    public class SendToGroup extends InternalRequest {

        @SerializedName("Assets")
        private List<Asset> assets;

        @SerializedName("Body")
        private String body;

        @SerializedName("ConversationId")
        private String conversationId;

        @SerializedName("GroupId")
        private String groupId;

        @SerializedName("ExternalRef")
        private String externalRef;

        @SerializedName("Participants")
        private List<Participant> participants;

        public SendToGroup(ConfigurationControllerInternal configurationController, String body, String conversationId, String groupId, String externalRef) {
            super(configurationController);
            this.assets = new LinkedList<>();
            this.body = body;
            this.conversationId = conversationId;
            this.groupId = groupId;
            // A missing reference becomes "", so this field is never null once built.
            this.externalRef = externalRef == null ? "" : externalRef;
            participants = new LinkedList<>();
        }
    }

    /**
     * Serializes with the InternalUserId, SenderMessageId and DisplayName keys. Unlike
     * GroupParticipant, it puts the name under DisplayName.
     */
    public class Participant {
        @SerializedName("InternalUserId")
        private String internalUserId;

        @SerializedName("SenderMessageId")
        private String senderMessageId;

        @SerializedName("DisplayName")
        private String displayName;

        public Participant(String internalUserId, String senderMessageId, String displayName) {
            this.internalUserId = internalUserId;
            this.senderMessageId = senderMessageId;
            this.displayName = displayName;
        }

        public String getInternalUserId() {
            return internalUserId;
        }

        public String getSenderMessageId() {
            return senderMessageId;
        }

        public String getDisplayName() {
            return displayName;
        }
    }
}
