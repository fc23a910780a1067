package com.client.sdk.android.internal.database.message;

import android.content.Context;
import android.database.Cursor;

import com.client.sdk.android.core.message.ConversationCursorIterator;
import com.client.sdk.android.core.message.MessageController;
import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * Query access to the ConversationThread table; lists are ordered newest first by
 * MostRecentTimestamp.
 */
public final class ConversationThreadDao extends BaseDaoImpl<ConversationThread, String> implements Dao<ConversationThread, String> {

    public static final String TABLE_NAME = "ConversationThread";
    public static final String FIELD_NAME_CONVERSATION_ID = "ConversationId";
    protected static final String FIELD_NAME_TYPE = "Type";
    protected static final String FIELD_NAME_GROUP_ID = "GroupId";
    protected static final String FIELD_NAME_MOST_RECENT_TIME_STAMP = "MostRecentTimestamp";
    protected static final String FIELD_NAME_MOST_RECENT_TITLE = "MostRecentTitle";
    protected static final String FIELD_NAME_MOST_RECENT_BODY = "MostRecentBody";
    protected static final String FIELD_NAME_MESSAGE_COUNT = "MessageCount";
    protected static final String FIELD_NAME_HAS_NEW_MESSAGE = "HasNewMessage";
    public static final String FIELD_NAME_RICH_MESSAGE_ID_FOWARD_REPLY = "RichMessageIdFowardReply";

    /**
     * The context argument is accepted but not kept.
     */
    public ConversationThreadDao(ConnectionSource cs, Context context) throws SQLException {
        super(cs, ConversationThread.class);
    }

    /**
     * Retrieves the list of unread conversations.
     *
     * @return the list of unread conversations
     * @throws SQLException
     */
    public List<ConversationThread> queryForUnread() throws SQLException {
        QueryBuilder<ConversationThread, String> queryBuilder = queryBuilder();
        queryBuilder.orderBy(FIELD_NAME_MOST_RECENT_TIME_STAMP, false);
        queryBuilder.where().eq(FIELD_NAME_HAS_NEW_MESSAGE, true);
        return query(queryBuilder.prepare());
    }

    /**
     * Returns conversations newest first; a null or empty filter returns all of them, otherwise
     * those whose title or body contains the filter text.
     */
    public ConversationCursorIterator getConversationsForDisplay(String filter, MessageController messageController) throws SQLException {
        QueryBuilder<ConversationThread, String> queryBuilder = queryBuilder();
        queryBuilder.orderBy(FIELD_NAME_MOST_RECENT_TIME_STAMP, false);
        if (filter != null && filter.length() > 0) {
            // bound as arguments so quotes in the filter text cannot break the query
            queryBuilder
                    .where()
                    .like(FIELD_NAME_MOST_RECENT_TITLE, new SelectArg('%' + filter + '%'))
                    .or()
                    .like(FIELD_NAME_MOST_RECENT_BODY, new SelectArg('%' + filter + '%'));
        }

        // The returned iterator wraps the raw cursor, so the caller is responsible for closing it.
        Cursor cursor = getCursorForQueryBuilder(queryBuilder);

        return new ConversationCursorIterator(cursor, messageController);
    }

    public ConversationThread queryForGroupId(String groupId) throws SQLException {
        QueryBuilder<ConversationThread, String> queryBuilder = queryBuilder();
        queryBuilder.where().eq(FIELD_NAME_GROUP_ID, groupId);
        return queryForFirst(queryBuilder.prepare());
    }

    /**
     * Counts conversations flagged as having a new message, matching what queryForUnread returns.
     */
    public long countOfUnread() throws SQLException {
        QueryBuilder<ConversationThread, String> queryBuilder = queryBuilder();
        queryBuilder.setCountOf(true);
        queryBuilder.where().eq(FIELD_NAME_HAS_NEW_MESSAGE, true);
        return countOf(queryBuilder.prepare());
    }

    /**
     * Runs the query and takes the Android cursor underneath the ORM iterator; the iterator itself
     * is not closed here, so the cursor stays open for the caller.
     */
    private Cursor getCursorForQueryBuilder(QueryBuilder<ConversationThread, String> queryBuilder) throws SQLException {
        CloseableIterator<ConversationThread> closeableIterator = iterator(queryBuilder.prepare());
        AndroidDatabaseResults results = (AndroidDatabaseResults) closeableIterator.getRawResults();
        return results.getRawCursor();
    }
}
