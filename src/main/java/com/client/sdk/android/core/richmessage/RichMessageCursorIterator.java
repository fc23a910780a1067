/*
 * Turns rows of a database cursor into RichMessage API objects for display, one per row. For the
 * current row it reads the MessageId column, queries the DAO again for the full entity by that id,
 * and converts the first match with toAPI. A null id, no match or a query error all yield null for
 * that row, the error being logged.
 */
package com.client.sdk.android.core.richmessage;

import android.database.Cursor;

import com.client.sdk.android.internal.database.CursorIterator;
import com.client.sdk.android.internal.database.RichMessageDao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RichMessageCursorIterator extends CursorIterator<RichMessage> {
    private final Logger log = LoggerFactory.getLogger(RichMessageCursorIterator.class);

    /**
     * Used only to re-query the full entity for each row; the cursor supplies just the id.
     */
    private RichMessageDao richMessageDao;

    public RichMessageCursorIterator(Cursor cursor, RichMessageDao richMessageDao) {
        super(cursor);
        this.richMessageDao = richMessageDao;
    }

    protected RichMessage getObjectForCurrent() {
        int messageIdColumn = cursor.getColumnIndex("MessageId");
        String messageId = cursor.getString(messageIdColumn);

        if (messageId != null) {

            QueryBuilder<com.client.sdk.android.internal.database.RichMessage, String> qb = richMessageDao.queryBuilder();

            try {
                qb.where().eq("MessageId", messageId);

                List<com.client.sdk.android.internal.database.RichMessage> richMessageResults = richMessageDao.query(qb.prepare());

                if (richMessageResults.size() > 0) {

                    com.client.sdk.android.internal.database.RichMessage richMessage = richMessageResults.get(0);
                    return richMessage.toAPI();
                }
            } catch (SQLException ex) {
                log.error("Error reading the current rich message", ex);
            }
        }
        return null;
    }
}
