package com.client.sdk.android.internal.database.message;

import com.j256.ormlite.field.DatabaseField;

/**
 * Columns shared by all stored message kinds; each subclass adds its own and maps itself to the
 * public message type through toAPI.
 */
public abstract class Message<M extends com.client.sdk.android.core.message.Message> {

    /**
     * Primary key; only set through the constructor, with no setter.
     */
    @DatabaseField(columnName = "MessageId", id = true)
    private String messageId;

    @DatabaseField(columnName = "SenderMessageId")
    private String senderMessageId;

    @DatabaseField(columnName = "ConversationId")
    private String conversationId;

    @DatabaseField(columnName = "SentTimeStamp")
    private Long sentTimeStamp;

    @DatabaseField(columnName = "Body")
    private String body;

    @DatabaseField(columnName = "MessageType")
    private String messageType;

    @DatabaseField(columnName = "SenderDisplayName")
    private String senderDisplayName;

    @DatabaseField(columnName = "SenderInternalUserId")
    private String senderInternalUserId;

    @DatabaseField(columnName = "State")
    private com.client.sdk.android.core.message.Message.State state;

    protected Message() {
    }

    protected Message(String messageId) {
        this.messageId = messageId;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getSenderMessageId() {
        return senderMessageId;
    }

    public void setSenderMessageId(String senderMessageId) {
        this.senderMessageId = senderMessageId;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public Long getSentTimeStamp() {
        return sentTimeStamp;
    }

    public void setSentTimeStamp(Long sentTimeStamp) {
        this.sentTimeStamp = sentTimeStamp;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getSenderDisplayName() {
        return senderDisplayName;
    }

    public void setSenderDisplayName(String senderDisplayName) {
        this.senderDisplayName = senderDisplayName;
    }

    public String getSenderInternalUserId() {
        return senderInternalUserId;
    }

    public void setSenderInternalUserId(String senderInternalUserId) {
        this.senderInternalUserId = senderInternalUserId;
    }

    public com.client.sdk.android.core.message.Message.State getState() {
        return state;
    }

    public void setState(com.client.sdk.android.core.message.Message.State state) {
        this.state = state;
    }

    /**
     * Base messages never expire; ChatMessage overrides this with its timestamp check.
     */
    public boolean isExpired() {
        return false;
    }

    public abstract M toAPI();

    /**
     * Subclasses call this first in toAPI before setting their own fields.
     */
    protected void copyToAPI(com.client.sdk.android.core.message.Message m) {
        m.setMessageId(messageId);
        m.setSenderMessageId(senderMessageId);
        m.setConversationId(conversationId);
        m.setSentTimeStamp(sentTimeStamp);
        // A null body becomes an empty string and surrounding whitespace is trimmed, so the public
        // body is never null.
        m.setBody(body == null ? "" : body.trim());
        m.setMessageType(messageType);
        m.setSenderDisplayName(senderDisplayName);
        m.setSenderInternalUserId(senderInternalUserId);
        m.setState(state);
    }
}
