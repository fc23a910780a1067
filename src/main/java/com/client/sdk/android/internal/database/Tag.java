/*
 * Maps one row of a tag table, holding the tag and whether it is selected; ORMLite builds
 * instances with the blank constructor and fills both fields itself.
 */
package com.client.sdk.android.internal.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Row entity for the Tag table: a tag and whether the user has selected it. Column names come from
 * the TagDao constants.
 */
@DatabaseTable(tableName = TagDao.TABLE_NAME)
public class Tag
{
	/**
	 * The tag itself is the primary key, so each tag has one row.
	 */
	@DatabaseField(columnName = TagDao.FIELD_NAME_NAME, id = true)
	private String name;

	@DatabaseField(columnName = TagDao.FIELD_NAME_SELECTED)
	private boolean selected;

	public Tag()
	{
		// ormlite required blank constructor
	}
}
