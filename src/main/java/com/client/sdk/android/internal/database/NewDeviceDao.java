package com.client.sdk.android.internal.database;

import android.content.Context;
import android.database.Cursor;

import com.client.sdk.android.core.newdevices.NewDevicesCursorIterator;
import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public final class NewDeviceDao extends BaseDaoImpl<NewDevice, String>
implements Dao<NewDevice, String> 
{
	/**
	 * This is the name of the table in the SQLite Database.
	 */
	protected static final String TABLE_NAME = "NewDevice";
	
	/**
	 * These strings are the column names. Changing one alters the schema that existing databases
	 * were built with.
	 */
	public static final String FIELD_NAME_NOTIFICATION_ID = "notificationId";
	public static final String FIELD_NAME_DEVICE_MODEL = "deviceModel";
	public static final String FIELD_NAME_DEVICE_OS = "deviceOs";
	public static final String FIELD_NAME_RECEIVED_TIMESTAMP = "timestamp";

	protected NewDeviceDao(ConnectionSource connectionSource, Context context)
			throws SQLException {
		super(connectionSource, NewDevice.class);
	}
	
	/**
	 * returns the {@link NewDevice} from the database with the given id.
	 * 
	 * @param id the is of the notification
	 *            
	 * @return the {@link NewDevice} from the database with the given id
	 *         {@link NewDevice}. <code>Returns null</code> if the
	 *         {@link NewDevice} doesn't exist on the DB.
	 * @throws SQLException
	 */
	public NewDevice queryForNotificationId(String id) throws SQLException{
		List<NewDevice> devices = queryForEq(NewDeviceDao.FIELD_NAME_NOTIFICATION_ID, id);
		// The notification id is the primary key, so at most one row matches. A null or empty
		// result gives null.
		return (devices != null && devices.size() != 0) ? devices.get(0) : null;
	}

	/**
	 * Deletes the New Device registration for the given notificationId
	 * 
	 * @param notificationId the id of the New Device registration to be deleted. 
	 * @throws SQLException
	 */
	public void deleteNewDeviceRegistartion(String notificationId) throws SQLException {
		DeleteBuilder<NewDevice, String> deleteBuilder = deleteBuilder();
		Where<NewDevice, String> where = deleteBuilder.where();
		where.and(where.isNotNull(NewDeviceDao.FIELD_NAME_NOTIFICATION_ID),
				where.eq(NewDeviceDao.FIELD_NAME_NOTIFICATION_ID, notificationId));
		// An id with no matching row removes nothing and is not an error.
		delete(deleteBuilder.prepare());
	}

	/**
	 * Removes every row with a non-null notification id, which covers every row getNewDevices can
	 * list.
	 */
	public void deleteAllNewDeviceRegistartions() throws SQLException{
		DeleteBuilder<NewDevice, String> deleteBuilder = deleteBuilder();
		Where<NewDevice, String> where = deleteBuilder.where();
		where.isNotNull(NewDeviceDao.FIELD_NAME_NOTIFICATION_ID);
		delete(deleteBuilder.prepare());		
	}
	
	/**
	 * Queries the database for devices and returns a cursor iterator for these
	 * new devices.
	 * 
	 */
	public NewDevicesCursorIterator getNewDevices() throws SQLException {
		QueryBuilder<NewDevice, String> qb = queryBuilder();
		Where<NewDevice, String> where = qb.where();
		where.isNotNull(NewDeviceDao.FIELD_NAME_NOTIFICATION_ID);
		
		//get a cursor from the query builder:
		Cursor cursor = getCursorForQueryBuilder(qb);
		
		//create a cursor iterator from the cursor.
		NewDevicesCursorIterator iterator = new NewDevicesCursorIterator(cursor, this);
		// The caller holds the iterator and its cursor for as long as it reads them.
		return iterator;
	}
	
	private Cursor getCursorForQueryBuilder(QueryBuilder<NewDevice, String> qb) throws SQLException{
		CloseableIterator<NewDevice> iterator = iterator(qb.prepare());
		// The cast holds only for ORMLite's Android connection source. The cursor comes from the
		// iterator opened above, which is not closed here, so closing the cursor is left to
		// whoever receives it.
		AndroidDatabaseResults rs = (AndroidDatabaseResults) iterator.getRawResults();
		return rs.getRawCursor();
	}

}
