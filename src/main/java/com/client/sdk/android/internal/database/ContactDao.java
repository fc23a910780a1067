/*
 * Queries and changes Contact rows through ORMLite, keyed by the internal id string. Single and
 * batch lookups match the internal id, the external id or either one. One delete method removes
 * standard contacts missing from a given list, and the other marks non-standard contacts as
 * deleted. getContactsForDisplay composes one WHERE clause from its flags, the signed-in user and
 * a name filter, sorts by display name, and hands the open result cursor to a
 * ContactCursorIterator. The column-name and account-type constants are shared with Contact's
 * annotations and the migration SQL in DatabaseController.
 */
package com.client.sdk.android.internal.database;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.client.sdk.android.core.DonkyClient;
import com.client.sdk.android.core.contacts.ContactCursorIterator;
import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public final class ContactDao extends BaseDaoImpl<Contact, String> implements Dao<Contact, String>
{
    protected static final String TABLE_NAME = "Contact";

    public static final String FIELD_NAME_INTERNAL_ID = "internalId";
    public static final String FIELD_NAME_EXTERNAL_ID = "externalId";
    protected static final String FIELD_NAME_DISPLAY_NAME = "displayName";
    protected static final String FIELD_NAME_AVATAR_ID = "avatarId";
    protected static final String FIELD_NAME_MOBILE_PHONE = "mobilePhone";
    protected static final String FIELD_NAME_EMAIL = "email";
    protected static final String FIELD_NAME_IS_STANDARD = "isStandard";
    protected static final String FIELD_NAME_IS_DELETED = "isDeleted";
    protected static final String FIELD_NAME_SENDER_ACCOUNT_TYPE = "accountType";
    protected static final String FIELD_NAME_CONTACT_CREATED_TIMESTAMP = "creationTimestamp";

    /**
     * These are the values stored in the accountType column. Unknown is also the column default
     * set by the version 6 migration.
     */
    public static final String accountTypeMessagingIdentity = "MessagingIdentity";
    public static final String accountTypeUnknown = "Unknown";
    public static final String accountTypeApplicationUser = "ApplicationUser";

    protected ContactDao(ConnectionSource connectionSource, Context context) throws SQLException
    {
        super(connectionSource, Contact.class);
    }

    /**
     * queryForFirst yields null when no row matches. The unique index on externalId leaves at most
     * one match for a non-null id.
     */
    public Contact queryForExternalId(String externalId) throws SQLException
    {
        QueryBuilder<Contact, String> queryBuilder = queryBuilder();
        queryBuilder.where().eq(FIELD_NAME_EXTERNAL_ID, externalId);
        return queryForFirst(queryBuilder.prepare());
    }

    public Contact queryForInternalOrExternalId(String contactId) throws SQLException
    {
        QueryBuilder<Contact, String> queryBuilder = queryBuilder();
        // Matches rows where either column equals the id. If one row's internal id equals another
        // row's external id, the result is whichever row the database returns first.
        queryBuilder.where().eq(FIELD_NAME_INTERNAL_ID, contactId).or().eq(FIELD_NAME_EXTERNAL_ID, contactId);
        return queryForFirst(queryBuilder.prepare());
    }

    public List<Contact> queryForInternalIds(List<String> contactIds) throws SQLException
    {
        QueryBuilder<Contact, String> queryBuilder = queryBuilder();
        queryBuilder.where().in(FIELD_NAME_INTERNAL_ID, contactIds);
        return query(queryBuilder.prepare());
    }

    public List<Contact> queryForExternalIds(List<String> contactIds) throws SQLException
    {
        QueryBuilder<Contact, String> queryBuilder = queryBuilder();
        queryBuilder.where().in(FIELD_NAME_EXTERNAL_ID, contactIds);
        return query(queryBuilder.prepare());
    }

    public List<Contact> queryForInternalOrExternalIds(List<String> contactIds) throws SQLException
    {
        QueryBuilder<Contact, String> queryBuilder = queryBuilder();
        // Each where call below pushes a clause, and and(...) or or(...) with arguments pops and
        // joins them. The result is externalId IS NOT NULL AND (internalId IN list OR externalId
        // IN list).
        Where<Contact, String> where = queryBuilder.where();
        where.and(
                where.isNotNull(FIELD_NAME_EXTERNAL_ID),
                where.or(
                        where.in(FIELD_NAME_INTERNAL_ID, contactIds),
                        where.in(FIELD_NAME_EXTERNAL_ID, contactIds)
                )
        );

        return query(queryBuilder.prepare());
    }

    public void deleteStandardContactsNotIn(List<String> contactIds) throws SQLException
    {
        DeleteBuilder<Contact, String> deleteBuilder = deleteBuilder();
        // Hard-deletes only rows flagged standard whose internal id is not in the list, so
        // non-standard contacts are never removed here.
        deleteBuilder.where().eq(FIELD_NAME_IS_STANDARD, true).and().notIn(FIELD_NAME_INTERNAL_ID, contactIds);
        deleteBuilder.delete();
    }

    public void deleteAllUserContacts() throws SQLException
    {
        // Soft delete: non-standard rows stay in the table with isDeleted set, and
        // getContactsForDisplay filters them out. Standard contacts are untouched.
        UpdateBuilder<Contact, String> updateBuilder = updateBuilder();
        updateBuilder.where().eq(FIELD_NAME_IS_STANDARD, false);
        updateBuilder.updateColumnValue(FIELD_NAME_IS_DELETED, true);
        updateBuilder.update();
    }

    public ContactCursorIterator getContactsForDisplay(
            String filter,
            boolean isFilterSingleWildcard,
            List<String> contactsInNotInList,
            ArrayList<String> listContacts,
            boolean excludeStandardContacts,
            boolean excludeAppIdentities) throws SQLException
    {
        QueryBuilder<Contact, String> queryBuilder = queryBuilder();
        // The NOCASE collation sorts display names ignoring ASCII case, so 'adam' comes before
        // 'Bob'.
        queryBuilder.orderByRaw(FIELD_NAME_DISPLAY_NAME + " COLLATE NOCASE");

        Where<Contact, String> where = queryBuilder.where();

        // Without wildcards, SQLite's LIKE acts as case-insensitive equality on the account type.
        // With only excludeAppIdentities set, rows typed ApplicationUser, Unknown or null pass,
        // plus every standard contact of any type. With both flags set, the standard exception is
        // replaced by isStandard = false. Each branch ends in and() so that the fixed conditions
        // below join with AND.
        if (excludeAppIdentities && !excludeStandardContacts)
        {
            where = where.or(
                    where.like(FIELD_NAME_SENDER_ACCOUNT_TYPE, accountTypeApplicationUser),
                    where.like(FIELD_NAME_SENDER_ACCOUNT_TYPE, accountTypeUnknown),
                    where.isNull(FIELD_NAME_SENDER_ACCOUNT_TYPE),
                    where.eq(FIELD_NAME_IS_STANDARD, true)
            ).and();
        }
        else if (excludeAppIdentities && excludeStandardContacts)
        {
            where = where.or(
                    where.like(FIELD_NAME_SENDER_ACCOUNT_TYPE, accountTypeApplicationUser),
                    where.like(FIELD_NAME_SENDER_ACCOUNT_TYPE, accountTypeUnknown),
                    where.isNull(FIELD_NAME_SENDER_ACCOUNT_TYPE))
                    .and()
                    .eq(FIELD_NAME_IS_STANDARD, false)
                    .and();
        }
        else if (excludeStandardContacts)
        {
            where.eq(FIELD_NAME_IS_STANDARD, false).and();
        }

        where.isNotNull(FIELD_NAME_EXTERNAL_ID)
                .and()
                .ne(FIELD_NAME_EXTERNAL_ID, DonkyClient.getInstance().getAppUserDetails().getUser().getExternalId())
                .and()
                .eq(FIELD_NAME_IS_DELETED, false);

        if (!TextUtils.isEmpty(filter))
        {
            where = where.and();

            // Prefixes the LIKE wildcards % and _ (and the backslash itself) with a backslash, the
            // ESCAPE character below, so a filter such as "a_b" becomes "a\_b".
            if (filter.contains("_") || filter.contains("%") || filter.contains("\\"))
            {
                // Backslashes are doubled first so that the backslashes added for % and _ on the
                // next lines are not doubled again. For example, a filter of a\% becomes a\\\%.
                filter = filter.replace("\\", "\\\\");
                filter = filter.replace("%", "\\%");
                filter = filter.replace("_", "\\_");
            }

            // The value is bound as a SelectArg, not concatenated into the SQL. The default
            // pattern matches the filter anywhere in the name ('jo' gives %jo%, which matches
            // 'Bojo'), while the single-wildcard form matches only at the start (jo%).
            if (!isFilterSingleWildcard)
            {
                where.raw(FIELD_NAME_DISPLAY_NAME + " LIKE ? ESCAPE '\\'", new SelectArg(FIELD_NAME_DISPLAY_NAME, "%" + filter + "%"));
            }
            else
            {
                where.raw(FIELD_NAME_DISPLAY_NAME + " LIKE ? ESCAPE '\\'", new SelectArg(FIELD_NAME_DISPLAY_NAME, filter + "%"));
            }
        }

        // restrict to the listed contacts if given, otherwise leave out the excluded ones
        if (listContacts == null)
        {
            // A non-null listContacts takes precedence, and contactsInNotInList is then ignored. A
            // null or empty exclusion list adds no clause.
            if (contactsInNotInList != null && contactsInNotInList.size() > 0)
            {
                where.and().notIn(FIELD_NAME_INTERNAL_ID, contactsInNotInList);
            }
        }
        else
        {
            where.and().in(FIELD_NAME_INTERNAL_ID, listContacts);
        }

        // The cursor is returned open, and closing it is left to the holder of the returned
        // iterator.
        Cursor cursor = getCursorForQueryBuilder(queryBuilder);
        return new ContactCursorIterator(cursor, this);
    }

    private Cursor getCursorForQueryBuilder(QueryBuilder<Contact, String> queryBuilder) throws SQLException
    {
        CloseableIterator<Contact> iterator = iterator(queryBuilder.prepare());
        // The cast holds only for ORMLite's Android connection source; any other results type
        // throws ClassCastException.
        AndroidDatabaseResults rawResults = (AndroidDatabaseResults) iterator.getRawResults();
        return rawResults.getRawCursor();
    }
}
