package com.client.sdk.android.internal.database.message;

import android.database.Cursor;

import com.client.sdk.android.core.message.GroupMessageCursorIterator;
import com.client.sdk.android.core.message.GroupType;
import com.client.sdk.android.internal.database.AssetDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * Group message queries; most of them skip event rows by also matching type GroupMessage.
 */
public final class GroupMessageDao extends MessageDao<com.client.sdk.android.core.message.GroupMessage, GroupMessage, GroupMessageDao, GroupMessageCursorIterator> {

    protected static final String TABLE_NAME = "GroupMessage";
    protected static final String FIELD_NAME_GROUP_ID = "GroupId";
    protected static final String FIELD_NAME_TYPE = "Type";
    protected static final String FIELD_NAME_EVENT_DATA = "EventData";

    public GroupMessageDao(ConnectionSource cs, AssetDao assetDao) throws SQLException {
        super(cs, GroupMessage.class, assetDao);
    }

    @Override
    protected GroupMessageCursorIterator createMessageCursorIterator(Cursor cursor) {
        return new GroupMessageCursorIterator(cursor, this, assetDao);
    }

    /**
     * Counts only real messages in the conversation; event rows are left out of the total.
     */
    @Override
    public long countOfConversation(String conversationId) throws SQLException {
        QueryBuilder<GroupMessage, String> queryBuilder = queryBuilder();
        queryBuilder.setCountOf(true);
        queryBuilder.where().eq("ConversationId", conversationId)
                .and().eq(FIELD_NAME_TYPE, GroupType.GroupMessage);
        return countOf(queryBuilder.prepare());
    }

    /**
     * Newest real message by sent time, or null when the conversation has none.
     */
    public GroupMessage queryForLast(String conversationId) throws SQLException {
        QueryBuilder<GroupMessage, String> queryBuilder = queryBuilder();
        queryBuilder.orderBy("SentTimeStamp", false);
        queryBuilder.where()
                .eq("ConversationId", conversationId)
                .and().eq(FIELD_NAME_TYPE, GroupType.GroupMessage);
        return queryForFirst(queryBuilder.prepare());
    }

    /**
     * Newest real message not sent by the given user; a null sender may not match the inequality.
     */
    public GroupMessage queryForLastRecieved(String conversationId, String userInternalId) throws SQLException {
        QueryBuilder<GroupMessage, String> queryBuilder = queryBuilder();
        queryBuilder.orderBy("SentTimeStamp", false);
        queryBuilder.where()
                .eq("ConversationId", conversationId)
                .and().eq(FIELD_NAME_TYPE, GroupType.GroupMessage)
                .and().ne("SenderInternalUserId", userInternalId);
        return queryForFirst(queryBuilder.prepare());
    }

    /**
     * Unlike queryForLast, this may return an event row.
     */
    public GroupMessage queryForLastIncludingEvents(String conversationId) throws SQLException {
        QueryBuilder<GroupMessage, String> queryBuilder = queryBuilder();
        queryBuilder.orderBy("SentTimeStamp", false);
        queryBuilder.where()
                .eq("ConversationId", conversationId);
        return queryForFirst(queryBuilder.prepare());
    }
}
