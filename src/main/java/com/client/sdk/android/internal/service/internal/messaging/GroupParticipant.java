/*
 * Member entry shared by group requests and responses, serialized with the InternalUserId and Name
 * keys. The no-argument constructor lets Gson create instances when it parses responses.
 */
package com.client.sdk.android.internal.service.internal.messaging;

import com.google.gson.annotations.SerializedName;

public class GroupParticipant {
    @SerializedName("InternalUserId")
    private String internalUserId;

    @SerializedName("Name")
    private String name;

    public GroupParticipant(String internalUserId, String name) {
        this.internalUserId = internalUserId;
        this.name = name;
    }

    public GroupParticipant() {
    }

    public String getInternalUserId() {
        return internalUserId;
    }

    public String getName() {
        return name;
    }
}
