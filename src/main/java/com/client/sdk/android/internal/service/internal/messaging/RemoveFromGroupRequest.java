/*
 * Builds the body for removing the configured user from a group and sends it through the inherited
 * service. The constructor puts exactly one participant in the list, taken from the configuration
 * controller's internal user id and display name, and no method here adds more.
 * doLoadDataFromNetwork runs the inherited checkCanLoad, then passes that body, with the inherited
 * authorization, to the service's removeFromGroup call.
 */
package com.client.sdk.android.internal.service.internal.messaging;

import com.client.sdk.android.internal.configuration.ConfigurationControllerInternal;
import com.client.sdk.android.internal.service.internal.InternalRequestCommon;
import com.google.gson.annotations.SerializedName;

import java.util.LinkedList;
import java.util.List;

public class RemoveFromGroupRequest extends InternalRequestCommon<RemoveFromGroupResponse> {

    private RemoveFromGroup createGroup;

    public RemoveFromGroupRequest(ConfigurationControllerInternal configurationController, String groupId) {
        super(RemoveFromGroupResponse.class, configurationController);
        createGroup = new RemoveFromGroup(configurationController, groupId);
        // Both values are read once, here, so a later change to the configured user does not alter
        // a request that is already built.
        createGroup.participants.add(new Participant(configurationController.getInternalUserId(), configurationController.getUserDisplayName()));
    }

    @Override
    public RemoveFromGroupResponse doLoadDataFromNetwork() throws Exception {
        checkCanLoad();
        return getService().removeFromGroup(authorization, createGroup);
    }

    public class RemoveFromGroup extends InternalRequest {

        @SerializedName("GroupId")
        private String groupId;

        @SerializedName("Participants")
        private List<Participant> participants;

        public RemoveFromGroup(ConfigurationControllerInternal configurationController, String groupId) {
            super(configurationController);
            this.groupId = groupId;
            this.participants = new LinkedList<>();
        }
    }

    /**
     * The displayName field serializes under the Name key, which matches GroupParticipant's JSON
     * shape.
     */
    public class Participant {

        @SerializedName("InternalUserId")
        private String internalUserId;

        @SerializedName("Name")
        private String displayName;

        public Participant(String internalUserId, String displayName) {
            this.internalUserId = internalUserId;
            this.displayName = displayName;
        }

        public String getInternalUserId() {
            return internalUserId;
        }

        public String getDisplayName() {
            return displayName;
        }
    }
}
