/*
 * Gives ORMLite access to the Tag table: all create, read, update and delete behaviour comes from
 * BaseDaoImpl, with Object as the id type.
 */
package com.client.sdk.android.internal.database;

import android.content.Context;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public final class TagDao extends BaseDaoImpl<Tag, Object> implements
		Dao<Tag, Object> {

	/**
	 * This is the name of the table in the SQLite Database.
	 */
	protected static final String TABLE_NAME = "Tag";

	protected static final String FIELD_NAME_NAME = "name";
	protected static final String FIELD_NAME_SELECTED = "selected";

	protected TagDao(ConnectionSource connectionSource, Context context)
			throws SQLException {
		// Binding the DAO to Tag.class makes ORMLite read the table and column mapping from that
		// class's annotations.
		super(connectionSource, Tag.class);
	}

}
