/*
 * Builds the body for creating a group and sends it through the inherited service. The constructor
 * creates a CreateGroup body with an empty participant list, and each addParticipant call appends
 * one entry keyed by external user id. doLoadDataFromNetwork runs the inherited checkCanLoad, then
 * passes that body, with the inherited authorization, to the service's createGroup call.
 */
package com.client.sdk.android.internal.service.internal.messaging;

import com.client.sdk.android.internal.configuration.ConfigurationControllerInternal;
import com.client.sdk.android.internal.service.internal.InternalRequestCommon;
import com.google.gson.annotations.SerializedName;

import java.util.LinkedList;
import java.util.List;

public class CreateGroupRequest extends InternalRequestCommon<CreateGroupResponse> {

    private CreateGroup createGroup;

    public CreateGroupRequest(ConfigurationControllerInternal configurationController) {
        super(CreateGroupResponse.class, configurationController);
        createGroup = new CreateGroup(configurationController);
    }

    /**
     * Duplicates are not filtered: two calls with the same id add two entries.
     */
    public void addParticipant(String externalUserId) {
        createGroup.participants.add(new Participant(externalUserId));
    }

    @Override
    public CreateGroupResponse doLoadDataFromNetwork() throws Exception {
        checkCanLoad();
        return getService().createGroup(authorization, createGroup);
    }

    /**
     * Participants starts empty, so a request sent without any addParticipant call carries an
     * empty array.
     */
    public class CreateGroup extends InternalRequest {

        @SerializedName("Participants")
        private List<Participant> participants;

        public CreateGroup(ConfigurationControllerInternal configurationController) {
            super(configurationController);
            this.participants = new LinkedList<>();
        }
    }

    public class Participant {
        @SerializedName("ExternalUserId")
        private String externalUserId;

        public Participant(String externalUserId) {
            this.externalUserId = externalUserId;
        }

        public String getExternalUserId() {
            return externalUserId;
        }
    }
}
