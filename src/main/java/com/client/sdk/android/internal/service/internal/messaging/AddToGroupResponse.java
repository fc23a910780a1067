/*
 * Holds the parsed reply to an add-to-group call: the group id, the participants as
 * GroupParticipant entries, and a separate list of rejected entries. The rate-limit check comes
 * from MessagingResponse.
 */
package com.client.sdk.android.internal.service.internal.messaging;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AddToGroupResponse extends MessagingResponse {
    @SerializedName("GroupId")
    private String groupId;

    @SerializedName("Participants")
    private List<GroupParticipant> participants;

    @SerializedName("RejectedParticipants")
    private List<RejectedParticipant> rejectedParticipants;

    public String getGroupId() {
        return groupId;
    }

    public List<GroupParticipant> getParticipants() {
        return participants;
    }

    public List<RejectedParticipant> getRejectedParticipants() {
        return rejectedParticipants;
    }

    /**
     * Each rejected entry carries only an external user id, read from the ExternalUserId key.
     */
    public class RejectedParticipant {
        @SerializedName("ExternalUserId")
        private String externalUserId;

        public RejectedParticipant(String externalUserId) {
            this.externalUserId = externalUserId;
        }

        public String getExternalUserId() {
            return externalUserId;
        }
    }
}
