/*
 * Builds the body for adding members to an existing group and sends it through the inherited
 * service. The constructor creates one AddToGroup body that holds the group id and two empty
 * lists. addNewParticipant appends entries identified by an external user id. addParticipant
 * appends entries identified by an internal user id and a display name. Callers fill both lists
 * before doLoadDataFromNetwork, which passes that same body, with the inherited authorization, to
 * the service's addToGroup call.
 */
package com.client.sdk.android.internal.service.internal.messaging;

import com.client.sdk.android.internal.configuration.ConfigurationControllerInternal;
import com.client.sdk.android.internal.service.internal.InternalRequestCommon;
import com.google.gson.annotations.SerializedName;

import java.util.LinkedList;
import java.util.List;

public class AddToGroupRequest extends InternalRequestCommon<AddToGroupResponse> implements RequestWithInternalParticipants {

    private AddToGroup createGroup;

    public AddToGroupRequest(ConfigurationControllerInternal configurationController, String groupId) {
        super(AddToGroupResponse.class, configurationController);
        createGroup = new AddToGroup(configurationController, groupId);
    }

    /**
     * Entries go into the NewParticipants JSON list, which is kept apart from the Participants
     * list filled by addParticipant.
     */
    public void addNewParticipant(String externalUserId) {
        createGroup.newParticipants.add(new NewParticipant(externalUserId));
    }

    @Override
    public void addParticipant(String internalUserId, String displayName, String senderMessageId) {
        // Uses the shared GroupParticipant type, so each entry serializes with the InternalUserId
        // and Name keys.
        createGroup.participants.add(new GroupParticipant(internalUserId, displayName));
    }

    @Override
    public AddToGroupResponse doLoadDataFromNetwork() throws Exception {
        // The inherited check runs before the service call is made.
        checkCanLoad();
        return getService().addToGroup(authorization, createGroup);
    }

    /**
     * Both lists start empty, so the add methods never meet null, and a list nobody adds to
     * serializes as an empty JSON array.
     */
    public class AddToGroup extends InternalRequest {

        @SerializedName("GroupId")
        private String groupId;

        @SerializedName("Participants")
        private List<GroupParticipant> participants;

        @SerializedName("NewParticipants")
        private List<NewParticipant> newParticipants;

        public AddToGroup(ConfigurationControllerInternal configurationController, String groupId) {
            super(configurationController);
            this.groupId = groupId;
            this.participants = new LinkedList<>();
            this.newParticipants = new LinkedList<>();
        }
    }

    public class NewParticipant {
        @SerializedName("ExternalUserId")
        private String externalUserId;

        public NewParticipant(String externalUserId) {
            this.externalUserId = externalUserId;
        }

        public String getExternalUserId() {
            return externalUserId;
        }
    }
}
