package com.client.sdk.android.internal.database.message;

import com.client.sdk.android.core.message.GroupType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Row form of a group message; a row is either a real message or a group event, told apart by
 * type.
 */
@DatabaseTable(tableName = "GroupMessage")
public class GroupMessage extends Message<com.client.sdk.android.core.message.GroupMessage> {

    @DatabaseField(columnName = "GroupId")
    private String groupId;

    @DatabaseField(columnName = "Type")
    private GroupType type;

    @DatabaseField(columnName = "EventData")
    private String eventData;

    public GroupMessage() {
    }

    public GroupMessage(String messageId, GroupType type) {
        super(messageId);
        this.type = type;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public GroupType getType() {
        return type;
    }

    public void setType(GroupType type) {
        this.type = type;
    }

    public String getEventData() {
        return eventData;
    }

    public void setEventData(String eventData) {
        this.eventData = eventData;
    }

    /**
     * Only a GroupMessage-typed row carries its group id across; any other type carries its event
     * data instead.
     */
    @Override
    public com.client.sdk.android.core.message.GroupMessage toAPI() {
        com.client.sdk.android.core.message.GroupMessage m = new com.client.sdk.android.core.message.GroupMessage();
        super.copyToAPI(m);
        m.setType(type);
        if (GroupType.GroupMessage.equals(type)) {
            m.setGroupId(groupId);
        } else {
            m.setEventData(eventData);
        }
        return m;
    }
}
