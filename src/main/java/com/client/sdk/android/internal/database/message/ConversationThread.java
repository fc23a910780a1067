package com.client.sdk.android.internal.database.message;

import com.client.sdk.android.core.message.ConversationThreadType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One row per conversation, keyed by conversation id, holding a summary of its latest message for
 * list display.
 */
@DatabaseTable(tableName = "ConversationThread")
public class ConversationThread {

    @DatabaseField(columnName = "ConversationId", id = true)
    private String conversationId;

    @DatabaseField(columnName = "Type")
    private ConversationThreadType type;

    @DatabaseField(columnName = "GroupId")
    private String groupId;

    /**
     * Nullable; ConversationThreadDao orders by this descending.
     */
    @DatabaseField(columnName = "MostRecentTimestamp")
    private Long mostRecentTimestamp;

    @DatabaseField(columnName = "MostRecentTitle")
    private String mostRecentTitle;

    @DatabaseField(columnName = "MostRecentBody")
    private String mostRecentBody;

    @DatabaseField(columnName = "MessageCount")
    private long messageCount;

    /**
     * ConversationThreadDao counts and lists unread conversations by this flag.
     */
    @DatabaseField(columnName = "HasNewMessage")
    private boolean hasNewMessage;

    @DatabaseField(columnName = "RichMessageIdFowardReply")
    private String richMessageIdFowardReply;

    /**
     * Not a database column, so it is never persisted and is false on every row read back.
     */
    private boolean newConversation;

    public ConversationThread() {
    }

    public ConversationThread(String id) {
        this.conversationId = id;
    }

    public String getConversationId() {
        return conversationId;
    }

    public ConversationThreadType getType() {
        return type;
    }

    public void setType(ConversationThreadType type) {
        this.type = type;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public Long getMostRecentTimestamp() {
        return mostRecentTimestamp;
    }

    public void setMostRecentTimestamp(Long mostRecentTimestamp) {
        this.mostRecentTimestamp = mostRecentTimestamp;
    }

    public String getMostRecentTitle() {
        return mostRecentTitle;
    }

    public void setMostRecentTitle(String mostRecentTitle) {
        this.mostRecentTitle = mostRecentTitle;
    }

    public String getMostRecentBody() {
        return mostRecentBody;
    }

    public void setMostRecentBody(String mostRecentBody) {
        this.mostRecentBody = mostRecentBody;
    }

    public long getMessageCount() {
        return messageCount;
    }

    public void setMessageCount(long messageCount) {
        this.messageCount = messageCount;
    }

    public boolean isHasNewMessage() {
        return hasNewMessage;
    }

    public void setHasNewMessage(boolean hasNewMessage) {
        this.hasNewMessage = hasNewMessage;
    }

    public String getRichMessageIdFowardReply() {
        return richMessageIdFowardReply;
    }

    public void setRichMessageIdFowardReply(String richMessageIdFowardReply) {
        this.richMessageIdFowardReply = richMessageIdFowardReply;
    }

    public boolean isNewConversation() {
        return newConversation;
    }

    public void setNewConversation(boolean newConversation) {
        this.newConversation = newConversation;
    }

    /**
     * Copies the stored fields to the public object; newConversation is left out.
     */
    public com.client.sdk.android.core.message.ConversationThread toAPI() {
        com.client.sdk.android.core.message.ConversationThread c = new com.client.sdk.android.core.message.ConversationThread();
        c.setConversationId(conversationId);
        c.setType(type);
        c.setGroupId(groupId);
        c.setMostRecentTimestamp(mostRecentTimestamp);
        c.setMostRecentTitle(mostRecentTitle);
        c.setMostRecentBody(mostRecentBody);
        c.setMessageCount(messageCount);
        c.setHasNewMessage(hasNewMessage);
        c.setRichMessageIdFowardReply(richMessageIdFowardReply);
        return c;
    }

}
