/*
 * Holds the parsed reply to a create-group call: a group id and the participants as
 * GroupParticipant entries, plus the rate-limit check inherited from MessagingResponse.
 */
package com.client.sdk.android.internal.service.internal.messaging;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CreateGroupResponse extends MessagingResponse {

    @SerializedName("GroupId")
    private String groupId;

    @SerializedName("Participants")
    private List<GroupParticipant> participants;

    public String getGroupId() {
        return groupId;
    }

    public List<GroupParticipant> getParticipants() {
        return participants;
    }
}
