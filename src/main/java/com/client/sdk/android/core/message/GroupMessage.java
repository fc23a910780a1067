/*
 * Extends Message with a type that says whether the item is a message or a group event, plus the
 * group id and event data that each kind carries.
 */
package com.client.sdk.android.core.message;

/**
 * Represents a message in a group conversation, or an event of the group (a user added or
 * removed), told apart by its type.
 */
public class GroupMessage extends Message {

    /**
     * Whether this is a message or a group event.
     */
    private GroupType type;

    /**
     * The group the message was sent to; set on messages only.
     */
    private String groupId;

    /**
     * What the event is about (e.g. the display name of the user added); set on events only.
     */
    private String eventData;

    public GroupType getType() {
        return type;
    }

    /**
     * Setting the type neither clears nor checks groupId and eventData; the reader uses the type
     * to pick which of them to read.
     */
    public void setType(GroupType type) {
        this.type = type;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getEventData() {
        return eventData;
    }

    public void setEventData(String eventData) {
        this.eventData = eventData;
    }

}
