/*
 * Plain mutable data holder for one rich message as handed to API callers: sender and forwarder
 * identities, conversation and asset references, body text, permission flags, read and expired
 * state, a sent timestamp and a string map of context items. Every field but the message id has a
 * getter and setter; the id is fixed by the one-argument constructor and stays null when the
 * no-argument one is used. The only derived value is a URL-encoded form of the body, produced on
 * demand from the body field.
 */
package com.client.sdk.android.core.richmessage;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class RichMessage {

    /**
     * Set only through the constructor and never changed afterwards; the controller uses it as the
     * key when looking up the stored row for delete, mark-read, reply and forward.
     */
    private String messageId;
    private String senderDisplayName;
    private String senderInternalUserId;
    private String senderExternalUserId;

    /** Message id from the original sender */
    private String senderMessageId;

    private String avatarAssetId;
    private String conversationId;
    private String externalRef;
    private String messageType;
    private String body;
    private String description;
    private boolean canReply;
    private boolean canForward;
    private boolean silentNotification;
    /**
     * The controller's reply methods offset this by one, so a reply conversation built from a
     * message sent at 5000 gets 5001, and a reply to a forward gets 4999.
     */
    private long sentTimestamp;
    private String forwardedByDisplayName;
    private String forwardedByInternalUserId;
    private String forwardedByExternalUserId;
    private String forwardingOverlayMessage;
    /**
     * Kept in step with the stored row by the controller's markAsRead, which sets it to true on
     * this object even when the row was already read.
     */
    private boolean read;
    private boolean expired;
    private boolean canShare;
    private String urlToShare;
    /**
     * Handed as-is to the conversation threads the controller creates for replies and for replies
     * to forwards.
     */
    private HashMap<String, String> contextItems;
    private String webArchiveUrl;

    public RichMessage() {
    }

    public RichMessage(String messageId) {
        this.messageId = messageId;
    }

    public String getMessageId() {
        return messageId;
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

    public String getSenderExternalUserId() {
        return senderExternalUserId;
    }

    public void setSenderExternalUserId(String senderExternalUserId) {
        this.senderExternalUserId = senderExternalUserId;
    }

    public String getSenderMessageId() {
        return senderMessageId;
    }

    public void setSenderMessageId(String senderMessageId) {
        this.senderMessageId = senderMessageId;
    }

    public String getAvatarAssetId() {
        return avatarAssetId;
    }

    public void setAvatarAssetId(String avatarAssetId) {
        this.avatarAssetId = avatarAssetId;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getExternalRef() {
        return externalRef;
    }

    public void setExternalRef(String externalRef) {
        this.externalRef = externalRef;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    /**
     * Encodes the body as form-urlencoded UTF-8, then turns each plus back into a space; for
     * example a body of "a b+c" encodes to "a+b%2Bc" and is returned as "a b%2Bc", so spaces stay
     * literal while a real plus stays escaped. The body must be non-null, since URLEncoder.encode
     * rejects null with a NullPointerException.
     */
    public String getURLEncodedBody() {
        String encodedMessage;
        try {
            // The pattern needs the escaped plus, because a bare + is a quantifier in a regular
            // expression.
            encodedMessage = URLEncoder.encode(body, "utf-8").replaceAll("\\+", " ");
        }
        catch (UnsupportedEncodingException ignore) {
            // If the charset name were not recognised, the raw, unencoded body is returned instead
            // of failing.
            encodedMessage = body;
        }

        return encodedMessage;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isCanReply() {
        return canReply;
    }

    public void setCanReply(boolean canReply) {
        this.canReply = canReply;
    }

    public boolean isCanForward() {
        return canForward;
    }

    public void setCanForward(boolean canForward) {
        this.canForward = canForward;
    }

    public boolean isSilentNotification() {
        return silentNotification;
    }

    public void setSilentNotification(boolean silentNotification) {
        this.silentNotification = silentNotification;
    }

    public long getSentTimestamp() {
        return sentTimestamp;
    }

    public void setSentTimestamp(long sentTimestamp) {
        this.sentTimestamp = sentTimestamp;
    }

    public String getForwardedByDisplayName() {
        return forwardedByDisplayName;
    }

    public void setForwardedByDisplayName(String forwardedByDisplayName) {
        this.forwardedByDisplayName = forwardedByDisplayName;
    }

    public String getForwardedByInternalUserId() {
        return forwardedByInternalUserId;
    }

    public void setForwardedByInternalUserId(String forwardedByInternalUserId) {
        this.forwardedByInternalUserId = forwardedByInternalUserId;
    }

    public String getForwardedByExternalUserId() {
        return forwardedByExternalUserId;
    }

    public void setForwardedByExternalUserId(String forwardedByExternalUserId) {
        this.forwardedByExternalUserId = forwardedByExternalUserId;
    }

    public String getForwardingOverlayMessage() {
        return forwardingOverlayMessage;
    }

    public void setForwardingOverlayMessage(String forwardingOverlayMessage) {
        this.forwardingOverlayMessage = forwardingOverlayMessage;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read){

        this.read = read;
    }

    public boolean isExpired() {
        return expired;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    public boolean isCanShare() {
        return canShare;
    }

    public void setCanShare(boolean canShare) {
        this.canShare = canShare;
    }

    public String getUrlToShare() {
        return urlToShare;
    }

    public void setUrlToShare(String urlToShare) {
        this.urlToShare = urlToShare;
    }

    public HashMap<String, String> getContextItems() {
        // Returns the stored map itself rather than a copy, so changes made through it alter this
        // message.
        return contextItems;
    }

    public void setContextItems(HashMap<String, String> contextItems) {
        this.contextItems = contextItems;
    }

    public String getWebArchiveUrl() { return webArchiveUrl; }

    public void setWebArchiveUrl(String webArchiveUrl) { this.webArchiveUrl = webArchiveUrl; }
}
