/*
 * ORMLite data access for participant rows, each linking a conversation thread id to a contact's
 * internal id under a Long key. Callers can fetch one link, or all links of a thread. Deletes
 * remove one link, all links of a thread, or all links of a thread except one contact or a list of
 * contacts. Together these let a caller prune a thread to its current members and then add any
 * missing links. Every method builds its WHERE clause from the field-name constants below, so
 * those must match the columns Participant maps.
 */
package com.client.sdk.android.internal.database.message;

import android.content.Context;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public final class ParticipantDao extends BaseDaoImpl<Participant, Long> implements Dao<Participant, Long> {

    // region Constants
    protected static final String TABLE_NAME = "Participant";
    protected static final String FIELD_NAME_ID = "Id";
    protected static final String FIELD_NAME_CONVERSATION_THREAD_ID = "conversationThreadId";
    protected static final String FIELD_NAME_CONTACT_ID = "contactInternalId";
    protected static final String INDEX_NAME_PRIMARY = "participant_conversationThreadId_contactId";
    // endregion Constants

    // region Constructor

    public ParticipantDao(ConnectionSource connectionSource, Context context)
            throws SQLException {

        super(connectionSource, Participant.class);

    }
    // endregion Constructor

    // region public Methods
    public Participant queryForConversationAndContact(String conversationThreadId, String contactInternalId) throws SQLException {
        QueryBuilder<Participant, Long> qb = queryBuilder();
        qb.where()
                .eq(FIELD_NAME_CONVERSATION_THREAD_ID, conversationThreadId)
                .and()
                .eq(FIELD_NAME_CONTACT_ID, contactInternalId);

        // Returns null when no row matches; if several rows share the pair, only the first is
        // returned.
        return queryForFirst(qb.prepare());

    }


    public List<Participant> queryForConversation(String conversationThreadId) throws SQLException {
        QueryBuilder<Participant, Long> qb = queryBuilder();
        qb.where()
                .eq(FIELD_NAME_CONVERSATION_THREAD_ID, conversationThreadId);

        // Returns an empty list when the thread has no participants.
        return query(qb.prepare());

    }

    /**
     * Keeps a single contact: for thread T holding contacts a, b and c, passing b deletes a and c
     * and returns 2.
     */
    public int deleteParticipantsNotInConversation(String conversationThreadId, String contactInternalId) throws SQLException {
        DeleteBuilder<Participant, Long> db = deleteBuilder();
        db.where()
                .eq(FIELD_NAME_CONVERSATION_THREAD_ID, conversationThreadId)
                .and()
                .ne(FIELD_NAME_CONTACT_ID, contactInternalId);
        return delete(db.prepare());
    }

    /**
     * Removes only the one link for the pair and returns 0 if it was absent.
     */
    public int deleteParticipant(String conversationThreadId, String contactInternalId) throws SQLException {
        DeleteBuilder<Participant, Long> db = deleteBuilder();
        db.where()
                .eq(FIELD_NAME_CONVERSATION_THREAD_ID, conversationThreadId)
                .and()
                .eq(FIELD_NAME_CONTACT_ID, contactInternalId);
        return delete(db.prepare());
    }

    /**
     * List form of the delete above: for thread T with a, b and c, passing [a, b] deletes only c
     * and returns 1.
     */
    public int deleteParticipantsNotInConversation(String conversationThreadId, List<String> contactInternalId) throws SQLException {
        DeleteBuilder<Participant, Long> db = deleteBuilder();
        db.where()
                .eq(FIELD_NAME_CONVERSATION_THREAD_ID, conversationThreadId)
                .and()
                .notIn(FIELD_NAME_CONTACT_ID, contactInternalId);
        return delete(db.prepare());
    }

    public int deleteParticipantsForConversation(String conversationThreadId) throws SQLException {
        DeleteBuilder<Participant, Long> db = deleteBuilder();
        db.where().eq(FIELD_NAME_CONVERSATION_THREAD_ID, conversationThreadId);
        return delete(db.prepare());
    }

    // endregion public Methods

}
