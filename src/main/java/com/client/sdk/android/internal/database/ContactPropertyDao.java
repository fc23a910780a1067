/*
 * Provides ORMLite's generic DAO for ContactProperty rows, keyed by Object, with no queries of its
 * own. Its constants name the table and its id, owning contact id, key and value columns, and
 * DatabaseController builds it in initialise.
 */
package com.client.sdk.android.internal.database;

import android.content.Context;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public final class ContactPropertyDao extends BaseDaoImpl<ContactProperty, Object> implements Dao<ContactProperty, Object>
{
    protected static final String TABLE_NAME = "ContactProperty";

    protected static final String FIELD_NAME_ID = "Id";
    protected static final String FIELD_NAME_CONTACT_ID = "contactId";
    protected static final String FIELD_NAME_KEY = "key";
    protected static final String FIELD_NAME_VALUE = "value";

    protected ContactPropertyDao(ConnectionSource connectionSource, Context context) throws SQLException
    {
        super(connectionSource, ContactProperty.class);
    }
}
