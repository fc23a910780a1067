/*
 * Turns rows of a contacts cursor into API Contact objects by reading each row's internalId column
 * and loading the full record through ContactDao.
 */
package com.client.sdk.android.core.contacts;

import android.database.Cursor;

import com.client.sdk.android.internal.database.ContactDao;
import com.client.sdk.android.internal.database.CursorIterator;

import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContactCursorIterator extends CursorIterator<Contact> {
    private final Logger log = LoggerFactory.getLogger(ContactCursorIterator.class);

    private ContactDao contactDao;

    public ContactCursorIterator(Cursor cursor, ContactDao contactDao) {
        super(cursor);
        this.contactDao = contactDao;
    }

    @Override
    protected Contact getObjectForCurrent() {
        // A row yields null when its internalId is null, when no record has that id, or when the
        // lookup fails with an SQLException, which is logged.
        String contactId = this.cursor.getString(this.cursor.getColumnIndex("internalId"));

        if (contactId != null) {
            try
            {
                com.client.sdk.android.internal.database.Contact result =
                        this.contactDao.queryForId(contactId);
                if ( result != null )
                {
                    return result.toAPI();
                }
            }
            catch (SQLException e)
            {
                log.error("Error reading the current contact", e);
            }
        }
        return null;
    }
}
