/*
 * Maps one key/value row of a settings table. The two-argument constructor builds a row to save,
 * the getters read a loaded one, and ORMLite fills the fields of a blank-constructed instance
 * itself.
 */
package com.client.sdk.android.internal.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Row entity for the Setting table: one string value stored under its key. Column names come from
 * the SettingDao constants.
 */
@DatabaseTable(tableName = SettingDao.TABLE_NAME)
public class Setting
{
	/**
	 * The key is the primary key, so createOrUpdate replaces the value stored under it.
	 */
	@DatabaseField(columnName = SettingDao.FIELD_NAME_KEY, id = true)
	private String key;

	@DatabaseField(columnName = SettingDao.FIELD_NAME_VALUE)
	private String value;

	public Setting()
	{
		// ormlite required blank constructor
	}

	public Setting(String key, String value)
	{
		this.key = key;
		this.value = value;
	}

	public String getKey()
	{
		return key;
	}

	public String getValue()
	{
		return value;
	}
}
