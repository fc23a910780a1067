package com.client.sdk.android.internal.database.message;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.HashMap;

/**
 * Row form of a chat message, stored in the ChatMessage table; the column names here must match
 * the string constants in ChatMessageDao.
 */
@DatabaseTable(tableName = "ChatMessage")
public class ChatMessage extends Message<com.client.sdk.android.core.message.ChatMessage> {

    @DatabaseField(columnName = "SenderExternalUserId")
    private String senderExternalUserId;

    @DatabaseField(columnName = "ExpiryTimestamp")
    private Long expiryTimestamp;

    @DatabaseField(columnName = "ExpiredBody")
    private String expiredBody;

    @DatabaseField(columnName = "ExternalRef")
    private String externalRef;

    @DatabaseField(columnName = "AvatarAssetId")
    private String avatarAssetId;

    @DatabaseField(columnName = "CanForward")
    private boolean canForward;

    @DatabaseField(columnName = "CanReply")
    private boolean canReply;

    @DatabaseField(columnName = "SilentNotification")
    private boolean silentNotification;

    /**
     * Stored as a serialized blob, so it cannot be filtered in a query; it is also not copied by
     * toAPI.
     */
    @DatabaseField(columnName = "ContextItems", dataType = DataType.SERIALIZABLE)
    private HashMap<String, String> contextItems;

    public ChatMessage() {
    }

    public ChatMessage(String messageId) {
        super(messageId);
    }

    public String getSenderExternalUserId() {
        return senderExternalUserId;
    }

    public void setSenderExternalUserId(String senderExternalUserId) {
        this.senderExternalUserId = senderExternalUserId;
    }

    public Long getExpiryTimestamp() {
        return expiryTimestamp;
    }

    public void setExpiryTimestamp(Long expiryTimestamp) {
        this.expiryTimestamp = expiryTimestamp;
    }

    public String getExpiredBody() {
        return expiredBody;
    }

    public void setExpiredBody(String expiredBody) {
        this.expiredBody = expiredBody;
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

    public HashMap<String, String> getContextItems() {
        return contextItems;
    }

    public void setContextItems(HashMap<String, String> contextItems) {
        this.contextItems = contextItems;
    }

    /**
     * A null expiry means the message never expires; otherwise it is expired once the wall clock
     * passes the stored millisecond value.
     */
    @Override
    public boolean isExpired() {
        boolean expired;
        if (expiryTimestamp == null) {
            expired = false;
        } else {
            long time = System.currentTimeMillis();
            // Strict comparison: at exactly the expiry millisecond the message still counts as
            // live.
            expired = expiryTimestamp < time;
        }

        return expired;
    }

    /**
     * Builds the public message from this row; base fields go first through copyToAPI, then the
     * chat-only fields.
     */
    @Override
    public com.client.sdk.android.core.message.ChatMessage toAPI() {
        com.client.sdk.android.core.message.ChatMessage m = new com.client.sdk.android.core.message.ChatMessage();
        super.copyToAPI(m);
        m.setSenderExternalUserId(senderExternalUserId);
        m.setExpiryTimestamp(expiryTimestamp);
        m.setExpiredBody(expiredBody);
        m.setExternalRef(externalRef);
        m.setAvatarAssetId(avatarAssetId);
        m.setCanForward(canForward);
        m.setCanReply(canReply);
        m.setSilentNotification(silentNotification);
        return m;
    }
}
