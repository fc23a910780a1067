/*
 * Holds one message together with its sender: the display name and body are fixed when it is built
 * and only read afterwards, while the sender user id, sender message id and message id are filled
 * in later through setters.
 */
package com.client.sdk.android.internal.message;

/**
 * Super simple message in concept of Donky SDK that is equipped with Sender information.
 */
public class SimpleMessage {

    private String senderInternalUserId;
    private String senderMessageId;
    private String messageId;
    private String senderDisplayName;
    private String body;

    /**
     * Only name and body are set here; the three id fields stay null until their setters run.
     */
    public SimpleMessage(String senderDisplayName, String body) {
        super();
        this.senderDisplayName = senderDisplayName;
        this.body = body;
    }

    public String getSenderDisplayName() {
        return senderDisplayName;
    }

    public String getBody() {
        return body;
    }

    public String getSenderInternalUserId() {
        return senderInternalUserId;
    }

    public void setSenderInternalUserId(String senderInternalUserUuid) {
        this.senderInternalUserId = senderInternalUserUuid;
    }

    public String getSenderMessageId() {
        return senderMessageId;
    }

    public void setSenderMessageId(String senderMessageId) {
        this.senderMessageId = senderMessageId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }
}
