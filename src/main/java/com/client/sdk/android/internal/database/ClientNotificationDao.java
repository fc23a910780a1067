package com.client.sdk.android.internal.database;

import android.content.Context;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * The DAO's id type is String although the generated key is a long, so the queries below filter on
 * columns by name instead of looking up by key.
 */
public final class ClientNotificationDao extends BaseDaoImpl<ClientNotification, String> implements Dao<ClientNotification, String> {

    /**
     * These names must stay equal to the columnName values in ClientNotification, or the queries
     * below would refer to columns that do not exist.
     */
    protected static final String TABLE_NAME = "ClientNotification";
    protected static final String FIELD_NAME_ID = "Id";
    protected static final String FIELD_NAME_NOTIFICATION_ID = "NotificationId";
    protected static final String FIELD_NAME_DATA = "Data";
    protected static final String FIELD_NAME_TYPE = "Type";
    protected static final String FIELD_NAME_CREATED = "Created";
    protected static final String FIELD_NAME_SEND_TRIES = "SendTries";

    protected ClientNotificationDao(ConnectionSource connectionSource, Context context) throws SQLException {
        super(connectionSource, ClientNotification.class);
    }

    /**
     * Gets all client notifications to send in order the notifications were created, limited by the
     * max number of tries and the max number to send.
     * @param maxRetries The max number of retries for a notification before ignoring it
     * @param maxToSend The max number of notifications returned
     * @return A list of client notifications
     * @throws SQLException
     */
    public List<ClientNotification> queryForAllToSend(int maxRetries, int maxToSend) throws SQLException {

        QueryBuilder<ClientNotification, String> queryBuilder = this.queryBuilder();
        queryBuilder.orderBy(FIELD_NAME_CREATED, true);
        // A row qualifies while SendTries is at most maxRetries, which allows the first try plus
        // maxRetries retries; for example maxRetries 3 keeps rows with 0 to 3 tries.
        queryBuilder.where().lt(FIELD_NAME_SEND_TRIES, (maxRetries+1)); // + 1 since this is the number of tries + original try

        // Rows come oldest first, so when more are pending than maxToSend, the newest ones wait
        // for a later batch.
        queryBuilder.limit((long)maxToSend);

        return this.query(queryBuilder.prepare());
    }

    /**
     * Checks by notification id for an existing one of the same type. This allows multiple notifications for
     * the same notification id but not the same type.
     * @param notificationId The notification id
     * @param type The type of notification to query for
     * @return The notification if found, null otherwise
     * @throws SQLException
     */
    public ClientNotification queryForExisting(String notificationId, String type) throws SQLException {
        QueryBuilder<ClientNotification, String> queryBuilder = this.queryBuilder();
        // Matches on both notification id and type, so one server notification can have one stored
        // row for each type.
        queryBuilder.where().eq(FIELD_NAME_NOTIFICATION_ID, notificationId).and().eq(FIELD_NAME_TYPE, type);
        return this.queryForFirst(queryBuilder.prepare());
    }

    /**
     * Gets an existing client notification by the internal ID. See queryForExisting.
     * @param type The type of notification to query for
     * @return The notification if found, null otherwise
     * @throws SQLException
     */
    public ClientNotification queryForExistingWithInternalId(long Id, String type) throws SQLException {
        QueryBuilder<ClientNotification, String> queryBuilder = this.queryBuilder();
        queryBuilder.where().eq(FIELD_NAME_ID, Id).and().eq(FIELD_NAME_TYPE, type);
        return this.queryForFirst(queryBuilder.prepare());
    }
}
