/*
 * Turns each cursor row into a public NewDevice. It reads the row's notification id, looks up the
 * full record through the DAO and converts it with toAPI. A row with a null id, with no matching
 * record, or whose query throws SQLException yields null instead of throwing.
 */
package com.client.sdk.android.core.newdevices;

import android.database.Cursor;

import com.client.sdk.android.internal.database.CursorIterator;
import com.client.sdk.android.internal.database.NewDeviceDao;

import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Iterates over a collection of {@link NewDevice}s represented as a cursor.  Will return null for any
 * notifications that cannot be located in the database.
 *
 */
public class NewDevicesCursorIterator extends CursorIterator<NewDevice> {
    private final Logger log = LoggerFactory.getLogger(NewDevicesCursorIterator.class);
    /**
     * Queried once for each row that has an id, so each step of the iteration costs one database
     * lookup.
     */
    private NewDeviceDao newDeviceDao;

    public NewDevicesCursorIterator(Cursor cursor, NewDeviceDao newDeviceDao) {
        super(cursor);
        this.newDeviceDao = newDeviceDao;
    }

    @Override
    protected NewDevice getObjectForCurrent() {
        // Only this column is read from the row, so the cursor must expose a column named
        // notificationId.
        String newDeviceId = cursor.getString(cursor.getColumnIndex("notificationId"));
        if (newDeviceId != null) {
            try {
                com.client.sdk.android.internal.database.NewDevice returnedNewDevice = newDeviceDao.queryForNotificationId(newDeviceId);
                if (returnedNewDevice != null) {
                    return returnedNewDevice.toAPI();
                }
            } catch (SQLException e) {
                // The error is only logged and the method falls through to return null for this
                // row.
                log.error("Error reading the current new device", e);
            }
        }
        return null;
    }
}
