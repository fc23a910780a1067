/*
 * Maps one row of a contact property table: a key and a value attached to a contact by its id,
 * with a row id the database generates. ORMLite builds instances through the blank constructor and
 * fills the annotated fields itself.
 */
package com.client.sdk.android.internal.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Row entity for the ContactProperty table: one additional key/value property of a contact.
 * Column names come from the ContactPropertyDao constants.
 */
@DatabaseTable(tableName = ContactPropertyDao.TABLE_NAME)
public class ContactProperty
{
	@DatabaseField(generatedId = true, columnName = ContactPropertyDao.FIELD_NAME_ID)
	private int id;

	/**
	 * The internal id of the contact the property belongs to.
	 */
	@DatabaseField(columnName = ContactPropertyDao.FIELD_NAME_CONTACT_ID)
	private String contactId;

	@DatabaseField(columnName = ContactPropertyDao.FIELD_NAME_KEY)
	private String key;

	@DatabaseField(columnName = ContactPropertyDao.FIELD_NAME_VALUE)
	private String value;

	public ContactProperty()
	{
		// ormlite required blank constructor
	}
}
