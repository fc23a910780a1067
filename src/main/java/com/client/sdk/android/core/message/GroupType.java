package com.client.sdk.android.core.message;

/**
 * The type of message sent in a group conversation.
 */
public enum GroupType {
    /**
     * A general group message.
     */
    GroupMessage,
    /**
     * Notification that a user was removed from the group.
     */
    EventUserRemoved,
    /**
     * Notification that a user was added to the group.
     */
    EventUserAdded;
}
