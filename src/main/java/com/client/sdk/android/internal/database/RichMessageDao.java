package com.client.sdk.android.internal.database;

import android.content.Context;
import android.database.Cursor;

import com.client.sdk.android.core.richmessage.RichMessageCursorIterator;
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

public final class RichMessageDao extends BaseDaoImpl<RichMessage, String>
		implements Dao<RichMessage, String> {

	/**
	 * This is the name of the table in the SQLite Database.
	 */
	protected static final String TABLE_NAME = "RichMessage";

	/**
	 * These strings are the column names. Changing one alters the schema existing databases were
	 * built with.
	 */
	protected static final String FIELD_NAME_SENDER_DISPLAY_NAME = "SenderDisplayName";
	protected static final String FIELD_NAME_SENDER_INTERNAL_USER_ID = "SenderInternalUserId";
	protected static final String FIELD_NAME_SENDER_EXTERNAL_USER_ID = "SenderExternalUserId";
	protected static final String FIELD_NAME_SENDER_MESSAGE_ID = "SenderMessageId";
	protected static final String FIELD_NAME_AVATAR_ASSET_ID = "AvatarAssetId";

	protected static final String FIELD_NAME_CONVERSATION_ID = "ConversationId";
	protected static final String FIELD_NAME_EXTERNAL_REF = "ExternalRef";
	protected static final String FIELD_NAME_MESSAGE_TYPE = "MessageType";
	protected static final String FIELD_NAME_BODY = "Body";
	protected static final String FIELD_NAME_DESCRIPTION = "Description";
	protected static final String FIELD_NAME_EXPIRY_TIMESTAMP = "ExpiryTimeStamp";
	protected static final String FIELD_NAME_EXPIRED_BODY = "ExpiredBody";
	protected static final String FIELD_NAME_DELETE_TIMESTAMP = "DeleteTimeStamp";
	protected static final String FIELD_NAME_CAN_REPLY = "CanReply";
	protected static final String FIELD_NAME_CAN_FORWARD = "CanForward";
	protected static final String FIELD_NAME_SILENT_NOTIFICATION = "SilentNotification";
	protected static final String FIELD_NAME_SENT_TIMESTAMP = "SentTimestamp";
	protected static final String FIELD_NAME_FORWARDED_BY_DISPLAY_NAME = "ForwardedByDisplayName";
	protected static final String FIELD_NAME_FORWARDED_BY_INTERNAL_USER_ID = "ForwardedByInternalUserId";
	protected static final String FIELD_NAME_FORWARDED_BY_EXTERNAL_USER_ID = "ForwardedByExternalUserId";
	protected static final String FIELD_NAME_FORWARDING_OVERLAY_MESSAGE = "ForwardingOverlayMessage";
	protected static final String FIELD_NAME_READ = "read";
	
	protected static final String FIELD_NAME_CAN_SHARE = "CanShare";
	protected static final String FIELD_NAME_URL_TO_SHARE = "UrlToShare";
	public static final String FIELD_NAME_CONTEXT_ITEMS = "ContextItems";
	public static final String FIELD_NAME_WEB_ARCHIVE_URL = "WebArchiveUrl";
	
	public static final String FIELD_NAME_ID = "MessageId";

	protected RichMessageDao(ConnectionSource connectionSource, Context context)
			throws SQLException {
		super(connectionSource, RichMessage.class);
	}


	/**
	 * Returns messages newest first by sent time. Each has a delete time in the future and either
	 * no expiry, an expiry in the future, or a non-null expired body. A non-empty search matches
	 * anywhere in the description, and any % or _ the user types acts as a LIKE wildcard.
	 */
	public RichMessageCursorIterator getRichMessagesForDisplay(String searchQuery) throws SQLException {

		//Get the current time for checking between expiry and deletion time stamps:
		long timeNow = System.currentTimeMillis();
		
		QueryBuilder<RichMessage, String> qb = queryBuilder();
		qb.orderBy(FIELD_NAME_SENT_TIMESTAMP, false);
		// A row with a null delete timestamp fails the greater-than comparison in SQL, so it is
		// left out here and in the other filters below.
		Where<RichMessage, String> where = qb.where();

		//Messages that haven't hit deletion time stamp:
		where.and(where.gt(RichMessageDao.FIELD_NAME_DELETE_TIMESTAMP, timeNow),
				//Messages that haven't expired, are null or have an expired body:
				where.or(where.isNull(RichMessageDao.FIELD_NAME_EXPIRY_TIMESTAMP),
						where.gt(RichMessageDao.FIELD_NAME_EXPIRY_TIMESTAMP, timeNow),
						where.isNotNull(RichMessageDao.FIELD_NAME_EXPIRED_BODY)));

		// A null or empty search leaves the results unfiltered by description.
		if (searchQuery != null && searchQuery.length() > 0) {
			where.and().like(RichMessageDao.FIELD_NAME_DESCRIPTION,
					"%" + searchQuery + "%");
		}

		Cursor cursor = getCursorForQueryBuilder(qb);
		return new RichMessageCursorIterator(
				cursor, this);

	}

	/**
	 * Same filter as the display list plus read = false, with no search. Returns full rows rather
	 * than a cursor.
	 */
	public List<RichMessage> queryForUnread() throws SQLException {
		
		//Get the current time for checking between expiry and deletion time stamps:
		long timeNow = System.currentTimeMillis();
		
		QueryBuilder<RichMessage, String> qb = queryBuilder();
		qb.orderBy(FIELD_NAME_SENT_TIMESTAMP, false);
		Where<RichMessage, String> where = qb.where();
		
		//Messages that haven't hit deletion time stamp and have a read flag of false:
		where.and(where.gt(RichMessageDao.FIELD_NAME_DELETE_TIMESTAMP, timeNow),
				where.eq(RichMessageDao.FIELD_NAME_READ, false),
						//Messages that haven't expired, are null or have an expired body:
						where.or(where.isNull(RichMessageDao.FIELD_NAME_EXPIRY_TIMESTAMP),
								where.gt(RichMessageDao.FIELD_NAME_EXPIRY_TIMESTAMP, timeNow),
								where.isNotNull(RichMessageDao.FIELD_NAME_EXPIRED_BODY)));
		
		return query(qb.prepare());
	}

	/**
	 * Replaces the base count of all rows. Only messages the display list would show are counted.
	 */
	@Override
	public long countOf() throws SQLException {
		//Get the current time for checking between expiry and deletion time stamps:
		long timeNow = System.currentTimeMillis();
		
		QueryBuilder<RichMessage, String> qb = queryBuilder();
		qb.setCountOf(true);
		Where<RichMessage, String> where = qb.where();
		
		//Messages that haven't hit deletion time stamp:
		where.and(where.gt(RichMessageDao.FIELD_NAME_DELETE_TIMESTAMP, timeNow),
				//Messages that haven't expired, are null or have an expired body:
				where.or(where.isNull(RichMessageDao.FIELD_NAME_EXPIRY_TIMESTAMP),
						where.gt(RichMessageDao.FIELD_NAME_EXPIRY_TIMESTAMP, timeNow),
						where.isNotNull(RichMessageDao.FIELD_NAME_EXPIRED_BODY)));
		
		return countOf(qb.prepare());
	}
	
	/**
	 * Counts the rows queryForUnread would return.
	 */
	public long countOfUnread() throws SQLException {
		//Get the current time for checking between expiry and deletion time stamps:
		long timeNow = System.currentTimeMillis();
		
		QueryBuilder<RichMessage, String> qb = queryBuilder();
		qb.setCountOf(true);
		Where<RichMessage, String> where = qb.where();
		
		//Messages that haven't hit deletion time stamp and have a read flag of false:
		where.and(where.gt(RichMessageDao.FIELD_NAME_DELETE_TIMESTAMP, timeNow),
				where.eq(RichMessageDao.FIELD_NAME_READ, false),
				//Messages that haven't expired, are null or have an expired body:
				where.or(where.isNull(RichMessageDao.FIELD_NAME_EXPIRY_TIMESTAMP),
						where.gt(RichMessageDao.FIELD_NAME_EXPIRY_TIMESTAMP, timeNow),
						where.isNotNull(RichMessageDao.FIELD_NAME_EXPIRED_BODY)));
		
		return countOf(qb.prepare());
	}


	private Cursor getCursorForQueryBuilder(QueryBuilder<RichMessage, String> qb)
			throws SQLException {
		CloseableIterator<RichMessage> iterator = iterator(qb.prepare());
		// The cast needs ORMLite's Android connection source. The iterator is left open, and the
		// cursor's receiver is left to close it.
		AndroidDatabaseResults rs = (AndroidDatabaseResults) iterator
				.getRawResults();
		return rs.getRawCursor();
	}

	
	/**
	 * Removes rows whose delete time has passed, and rows whose expiry has passed with a null
	 * expired body. Comparisons are strict and a null timestamp never matches, so a row with
	 * neither time set is kept.
	 */
	public void deleteExpiredRichMessages() throws SQLException {
		//Get the current time for checking between expiry and deletion time stamps:
		long timeNow = System.currentTimeMillis();

		DeleteBuilder<RichMessage, String> qb = deleteBuilder();
		Where<RichMessage, String> where = qb.where();

		//Messages that have passed their deletion time stamp or have passed their expiry timestamp without an expired body:
		where.or(where.and(where.lt(RichMessageDao.FIELD_NAME_EXPIRY_TIMESTAMP, timeNow),
				where.isNull(RichMessageDao.FIELD_NAME_EXPIRED_BODY)),
				where.lt(RichMessageDao.FIELD_NAME_DELETE_TIMESTAMP, timeNow));

		qb.delete();

	}

}
