package com.client.sdk.android.internal.database.message;

import android.database.Cursor;

import com.client.sdk.android.core.message.ChatMessageCursorIterator;
import com.client.sdk.android.internal.database.AssetDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * Query access to the ChatMessage table; column name strings must stay in step with the
 * annotations on ChatMessage and Message.
 */
public final class ChatMessageDao extends MessageDao<com.client.sdk.android.core.message.ChatMessage, ChatMessage, ChatMessageDao, ChatMessageCursorIterator> {

    public static final String TABLE_NAME = "ChatMessage";
    protected static final String FIELD_NAME_SENDER_EXTERNAL_USER_ID = "SenderExternalUserId";
    protected static final String FIELD_NAME_EXPIRY_TIME_STAMP = "ExpiryTimestamp";
    protected static final String FIELD_NAME_EXPIRED_BODY = "ExpiredBody";
    protected static final String FIELD_NAME_EXTERNAL_REF = "ExternalRef";
    protected static final String FIELD_NAME_AVATAR_ASSET_ID = "AvatarAssetId";
    protected static final String FIELD_NAME_CAN_FORWARD = "CanForward";
    protected static final String FIELD_NAME_CAN_REPLY = "CanReply";
    protected static final String FIELD_NAME_SILENT_NOTIFICATION = "SilentNotification";
    public static final String FIELD_NAME_CONTEXT_ITEMS = "ContextItems";

    public ChatMessageDao(ConnectionSource cs, AssetDao assetDao) throws SQLException {
        super(cs, ChatMessage.class, assetDao);
    }

    /**
     * Returns the newest message in the conversation by sent time, or null when it has none.
     */
    public ChatMessage queryForLast(String conversationId) throws SQLException {
        QueryBuilder<ChatMessage, String> queryBuilder = queryBuilder();
        queryBuilder.orderBy("SentTimeStamp", false);
        queryBuilder.where().eq("ConversationId", conversationId);
        return queryForFirst(queryBuilder.prepare());
    }

    /**
     * Newest message in the conversation not sent by the given user; rows with a null sender may
     * not match, since SQL inequality with null is never true.
     */
    public ChatMessage queryForLastRecieved(String conversationId, String userInternalId) throws SQLException {
        QueryBuilder<ChatMessage, String> queryBuilder = queryBuilder();
        queryBuilder.orderBy("SentTimeStamp", false);
        queryBuilder.where()
                .eq("ConversationId", conversationId)
                .and().ne("SenderInternalUserId", userInternalId);
        return queryForFirst(queryBuilder.prepare());
    }

    /**
     * All unread messages in the conversation, newest first; an empty list when none are unread.
     */
    public List<ChatMessage> queryForUnread(String conversationId) throws SQLException {
        QueryBuilder<ChatMessage, String> queryBuilder = queryBuilder();
        queryBuilder.orderBy("SentTimeStamp", false);
        queryBuilder.where().eq("ConversationId", conversationId)
                .and().eq("State", com.client.sdk.android.core.message.Message.State.NotRead);
        return query(queryBuilder.prepare());
    }

    @Override
    protected ChatMessageCursorIterator createMessageCursorIterator(Cursor cursor) {
        return new ChatMessageCursorIterator(cursor, this, assetDao);
    }
}
