/*
 * Generic ORMLite data access for stored messages keyed by a String message id, which concrete
 * message DAOs extend by fixing the row type M_DB, the core message type M and the iterator type
 * I. Every query filters on the conversation column. getMessages does not load rows into a list:
 * it takes the raw Android cursor behind an ORMLite iterator and passes it to the subclass's
 * createMessageCursorIterator, so rows are read as the returned iterator advances. The AssetDao
 * given at construction is kept for subclasses.
 */
package com.client.sdk.android.internal.database.message;

import android.database.Cursor;

import com.client.sdk.android.core.message.BaseMessageCursorIterator;
import com.client.sdk.android.internal.database.AssetDao;
import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public abstract class MessageDao<
        M extends com.client.sdk.android.core.message.Message,
        M_DB extends Message<M>,
        D extends MessageDao<M, M_DB, D, I>,
        I extends BaseMessageCursorIterator<M, M_DB, D, I>>

        extends BaseDaoImpl<M_DB, String>
        implements Dao<M_DB, String> {

    // region Constants
    public static final String FIELD_NAME_MESSAGE_ID = "MessageId";
    /**
     * Query column names; each must equal the column name the stored message class maps, or the
     * built SQL would refer to a column the table lacks.
     */
    protected static final String FIELD_NAME_SENDER_MESSAGE_ID = "SenderMessageId";
    protected static final String FIELD_NAME_SENDER_INTERNAL_USER_ID = "SenderInternalUserId";
    protected static final String FIELD_NAME_SENDER_DISPLAY_NAME = "SenderDisplayName";
    protected static final String FIELD_NAME_MESSAGE_TYPE = "MessageType";
    protected static final String FIELD_NAME_BODY = "Body";
    protected static final String FIELD_NAME_CONVERSATION_ID = "ConversationId";
    protected static final String FIELD_NAME_SENT_TIME_STAMP = "SentTimeStamp";
    protected static final String FIELD_NAME_STATE = "State";
    // endregion Constants

    protected AssetDao assetDao;

    // region Constructor
    protected MessageDao(
            ConnectionSource connectionSource,
            Class<M_DB> dataClass,
            AssetDao assetDao)
            throws SQLException {

        super(connectionSource, dataClass);

        this.assetDao = assetDao;

    }
    // endregion Constructor

    public List<M_DB> queryForUnsent(String conversationId) throws SQLException {
        QueryBuilder<M_DB, String> qb = queryBuilder();

        // Ascending order returns the oldest unsent message first.
        qb.orderBy(FIELD_NAME_SENT_TIME_STAMP, true);
        // Both conditions must hold, so a message in the conversation in any state other than
        // NotSent is excluded; with no match the result is an empty list.
        qb.where()
                .eq(FIELD_NAME_CONVERSATION_ID, conversationId)
                .and()
                .eq(FIELD_NAME_STATE, com.client.sdk.android.core.message.Message.State.NotSent);

        return query(qb.prepare());

    }


    public I getMessages(String conversationId) throws SQLException {
        QueryBuilder<M_DB, String> qb = queryBuilder();

        qb.orderBy(FIELD_NAME_SENT_TIME_STAMP, true);

        qb.where().eq(FIELD_NAME_CONVERSATION_ID, conversationId);

        // The cursor stays open behind the ORMLite iterator that produced it and is handed on to
        // the iterator built next.
        Cursor cursor = getCursorForQueryBuilder(qb);

        return createMessageCursorIterator(cursor);

    }

    /**
     * Subclasses wrap the cursor in their concrete iterator type; getMessages returns this result
     * unchanged.
     */
    protected abstract I createMessageCursorIterator(Cursor cursor);

    public int deleteMessagesForConversation(String conversationId) throws SQLException {
        DeleteBuilder<M_DB, String> db = deleteBuilder();
        db.where().eq(FIELD_NAME_CONVERSATION_ID, conversationId);
        // Returns the number of rows deleted, 0 when the conversation has no messages.
        return delete(db.prepare());
    }

    public long countOfConversation(String conversationId) throws SQLException {
        QueryBuilder<M_DB, String> qb = queryBuilder();
        // Turns the query into a COUNT, so countOf returns the number of matching rows without
        // loading them.
        qb.setCountOf(true);
        qb.where().eq(FIELD_NAME_CONVERSATION_ID, conversationId);
        return countOf(qb.prepare());
    }

    // Exposes the raw Android cursor behind the ORMLite query iterator.
    protected Cursor getCursorForQueryBuilder(QueryBuilder<M_DB, String> queryBuilder) throws SQLException {

        // The raw results exist only behind an ORMLite iterator, and the cast holds only when the
        // connection source is ORMLite's Android one; any other source gives a ClassCastException.
        CloseableIterator<M_DB> iterator = iterator(queryBuilder.prepare());
        AndroidDatabaseResults results = (AndroidDatabaseResults) iterator.getRawResults();
        return results.getRawCursor();

    }

}
