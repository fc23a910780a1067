/*
 * Adds a participant by internal user id, whatever the concrete request type.
 */
package com.client.sdk.android.internal.service.internal.messaging;

public interface RequestWithInternalParticipants {
    void addParticipant(String internalUserId, String displayName, String senderMessageId);
}
