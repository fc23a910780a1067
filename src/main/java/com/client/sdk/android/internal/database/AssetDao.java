package com.client.sdk.android.internal.database;

import android.content.Context;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * Data access operations for {@link Asset} class.
 */
public final class AssetDao extends BaseDaoImpl<Asset, String> implements Dao<Asset, String> {

    /**
     * These names must match the columnName values on Asset, since queries below build their WHERE
     * clauses from them.
     */
    protected static final String TABLE_NAME = "Asset";

    protected static final String FIELD_NAME_INTERNAL_ID = "AssetId";
    protected static final String FIELD_NAME_EXTERNAL_ID = "AssetExternalId";
    protected static final String FIELD_NAME_MIME_TYPE = "MimeType";
    protected static final String FIELD_NAME_NAME = "Name";
    protected static final String FIELD_NAME_MESSAGE_ID = "MessageId";
    protected static final String FIELD_NAME_UPLOADING_FILE = "UploadingFile";
    protected static final String FIELD_NAME_DOWNLOADED_FILE_URI = "DownloadedFile";
    protected static final String FIELD_NAME_DOWNLOAD_ID = "DownloadId";
    protected static final String FIELD_NAME_SIZE = "Size";
    protected static final String FIELD_NAME_STATUS = "Status";

    /**
     * Constructor.
     *
     * @param connectionSource {@link ConnectionSource}
     * @param context the context
     * @throws SQLException if exception occurs in superclass constructor.
     */
    protected AssetDao(final ConnectionSource connectionSource, final Context context) throws SQLException {
        super(connectionSource, Asset.class);
    }



    /**
     * Get Asset with given external Id and MessageId.
     * @param assetId external Id of the asset
     * @param messageId Id of the message
     * @return Corresponding Asset object, null if none matches
     * @throws SQLException throws exception in case of query error
     */
    public Asset queryForMessageAsset(final String assetId, final String messageId) throws SQLException {
        final QueryBuilder<Asset, String> queryBuilder = queryBuilder();
        // Both conditions must hold, so the same external asset attached to two messages yields
        // two distinct rows.
        queryBuilder.where().eq(FIELD_NAME_EXTERNAL_ID, assetId).and().eq(FIELD_NAME_MESSAGE_ID, messageId);
        final PreparedQuery<Asset> preparedQuery = queryBuilder.prepare();
        // Returns null when no row matches; if several match, only the first returned by the
        // database is used.
        return queryForFirst(preparedQuery);
    }

    /**
     * Get List of Assets with given MessageId.
     *
     * @param messageId MessageId
     * @return List of Assets
     * @throws SQLException in case of query error
     */
    public List<Asset> queryForMessageAssets(final String messageId) throws SQLException {
        // Returns an empty list, not null, when the message has no assets.
        return queryForEq(FIELD_NAME_MESSAGE_ID, messageId);
    }

    /**
     * Get the first Asset with given download id.
     *
     * @param downloadId download manager id
     * @return the first matching Asset
     * @throws SQLException in case of query error
     */
    public Asset queryForDownloadId(final String downloadId) throws SQLException {
        // Returns null when no asset has this download id.
        final List<Asset> assets = queryForEq(FIELD_NAME_DOWNLOAD_ID, downloadId);
        return assets.isEmpty() ? null : assets.get(0);
    }
}
