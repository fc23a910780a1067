package com.client.sdk.android.internal.database;

import android.content.Context;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * Adds no queries of its own. Every operation is ORMLite's generic one, with String ids.
 */
public final class SettingDao extends BaseDaoImpl<Setting, String> implements
        Dao<Setting, String> {

    /**
     * This is the name of the table in the SQLite Database.
     */
    protected static final String TABLE_NAME = "Setting";

    protected static final String FIELD_NAME_KEY = "key";
    protected static final String FIELD_NAME_VALUE = "value";

    /**
     * The constructor just passing on the relevant data to the
     * {@link Setting} class
     * 
     * @param connectionSource
     * @throws SQLException
     */
    protected SettingDao(ConnectionSource connectionSource, Context context)
            throws SQLException {
        // The base class builds the table mapping from Setting's annotations.
        super(connectionSource, Setting.class);
    }

}
