package com.client.sdk.android.core.message;

/**
 * Represents a threaded chat message.
 */
public class ChatMessage extends Message {

    /**
     * Opaque external ID of the sender.
     */
    private String senderExternalUserId;

    /**
     * If set then this message should be considered as expired at the provided
     * timestamp. This means UI layer should show its Expiry Body instead of a
     * normal text body.
     */
    private Long expiryTimestamp;

    /**
     * Developer-supplied optional ID to link this message record to some
     * application-specific concept.
     */
    private String externalRef;

    /**
     * The asset id of the sender's avatar.
     */
    private String avatarAssetId;

    /**
     * True if it can be forwarded
     */
    private boolean canForward;

    /**
     * True if it can be replied to
     */
    private boolean canReply;

    /**
     * True if a silent notification is requested
     */
    private boolean silentNotification;

    /**
     * The body to show once the message has expired.
     */
    private String expiredBody;

    /**
     * Opaque value; do not parse it.
     */
    public String getSenderExternalUserId() {
        return senderExternalUserId;
    }

    public void setSenderExternalUserId(String senderExternalUserId) {
        this.senderExternalUserId = senderExternalUserId;
    }

    /**
     * Null means the message never expires.
     */
    public Long getExpiryTimestamp() {
        return expiryTimestamp;
    }

    public void setExpiryTimestamp(Long expiryTimestamp) {
        this.expiryTimestamp = expiryTimestamp;
    }

    public String getExternalRef() {
        return externalRef;
    }

    public void setExternalRef(String externalRef) {
        this.externalRef = externalRef;
    }

    public String getAvatarAssetId() {
        return avatarAssetId;
    }

    public void setAvatarAssetId(String avatarAssetId) {
        this.avatarAssetId = avatarAssetId;
    }

    public boolean isCanForward() {
        return canForward;
    }

    public void setCanForward(boolean canForward) {
        this.canForward = canForward;
    }

    public boolean isCanReply() {
        return canReply;
    }

    public void setCanReply(boolean canReply) {
        this.canReply = canReply;
    }

    public boolean isSilentNotification() {
        return silentNotification;
    }

    public void setSilentNotification(boolean silentNotification) {
        this.silentNotification = silentNotification;
    }

    /**
     * Shown in place of the normal body once the expiry timestamp is reached.
     */
    public String getExpiredBody() {
        return expiredBody;
    }

    public void setExpiredBody(String expiredBody) {
        this.expiredBody = expiredBody;
    }

}
