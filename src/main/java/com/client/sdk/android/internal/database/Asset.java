package com.client.sdk.android.internal.database;

import com.client.sdk.android.internal.AssetControllerInternal;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Represents an asset for persistence.
 */
@DatabaseTable(tableName = "Asset")
public class Asset {

    /**
     * The internal id is the primary key, so saving two Assets with the same id updates one row
     * rather than adding a second.
     */
    @DatabaseField(id = true, columnName = "AssetId") private String internalAssetId;
    /**
     * The external id is not unique on its own; AssetDao looks assets up by external id together
     * with message id.
     */
    @DatabaseField(columnName = "AssetExternalId") private String externalAssetId;
    @DatabaseField(columnName = "MessageId") private String messageId;
    @DatabaseField(columnName = "MimeType") private String mimeType;
    @DatabaseField(columnName = "Name") private String name;
    @DatabaseField(columnName = "UploadingFile") private String uploadingFile;
    @DatabaseField(columnName = "DownloadedFile") private String downloadedFileLocalURI;
    /**
     * Nullable Long so that a row with no download started yet can be stored without a zero
     * standing in for a real id.
     */
    @DatabaseField(columnName = "DownloadId") private Long downloadId;
    @DatabaseField(columnName = "Size") private Long size;
    /**
     * Stored as the enum's name by the ORM by default, so renaming a Status constant makes
     * existing rows unreadable.
     */
    @DatabaseField(columnName = "Status") private AssetControllerInternal.Status status;

    /**
     * Constructor.
     */
    public Asset() {
        super();
    }


    /**
     * Constructor with parameters.
     *
     * @param assetId      Asset id to init from
     * @param externalId   Asset external id
     * @param mimeType     Asset mime content type
     */
    public Asset(final String assetId, final String externalId, final String mimeType) {
        // Fields not passed here stay null until set, including messageId, which
        // queryForMessageAssets filters on.
        this.internalAssetId = assetId;
        this.externalAssetId = externalId;
        this.mimeType = mimeType;
    }

    /**
     * Constructor with all parameters.
     *
     * @param assetId   Asset id to init from
     * @param externalId   Asset external id
     * @param mimeType  Asset mime content type
     * @param name      Asset file name
     * @param size   Asset file size in bytes
     */
    public Asset(final String assetId, final String externalId, final String mimeType,
                 final String name, final Long size) {
        this.internalAssetId = assetId;
        this.externalAssetId = externalId;
        this.mimeType = mimeType;
        this.name = name;
        this.size = size;
    }

    /**
     * Getter for assetId.
     *
     * @return internal asset id String.
     */
    public String getAssetId() {
        return internalAssetId;
    }

    /**
     * Getter for messageId.
     *
     * @return related messageId String.
     */
    public String getMessageId() {
        return messageId;
    }

    /**
     * Setter for messageId.
     *
     * @param messageId related messageId String.
     */
    public void setMessageId(final String messageId) {
        this.messageId = messageId;
    }

    /**
     * Getter for mimeType.
     *
     * @return mimeType String.
     */
    public String getMimeType() {
        return mimeType;
    }

    /**
     * Setter for mimeType.
     *
     * @param mimeType file mime type String.
     */
    public void setMimeType(final String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * Getter for name.
     *
     * @return Name String.
     */
    public String getName() {
        return name;
    }

    /**
     * Setter for name.
     *
     * @param name file name String.
     */
    public void setName(final String name) {
        this.name = name;
    }

    /**
     * Getter for uploadingFile URI.
     *
     * @return String.
     */
    public String getUploadingFile() {
        return uploadingFile;
    }

    /**
     * Setter for uploadingFile URI.
     *
     * @param uploadingFile URI string.
     */
    public void setUploadingFile(String uploadingFile) {
        this.uploadingFile = uploadingFile;
    }

    /**
     * Getter for downloadedFile Local URI.
     *
     * @return String.
     */
    public String getDownloadedFileLocalURI() {
        return downloadedFileLocalURI;
    }

    /**
     * Setter for downloadedFileLocalURI URI.
     *
     * @param downloadedFile URI string.
     */
    public void setDownloadedFileLocalURI(String downloadedFile) {
        this.downloadedFileLocalURI = downloadedFile;
    }

    /**
     * Getter for downloadId.
     *
     * @return Long.
     */
    public Long getDownloadId() {
        return downloadId;
    }

    /**
     * Setter for downloadId.
     *
     * @param downloadId Long number.
     */
    public void setDownloadId(Long downloadId) {
        this.downloadId = downloadId;
    }

    /**
     * Getter for size.
     *
     * @return Long.
     */
    public Long getSize() {
        return size;
    }

    /**
     * Setter for size.
     *
     * @param size Long.
     */
    public void setSize(Long size) {
        this.size = size;
    }


    /**
     * Get download Status.
     * @return Status
     */
    public AssetControllerInternal.Status getStatus() {
        return status;
    }

    /**
     * Setter for Status.
     *
     * @param status Downloading status enum
     */
    public void setStatus(AssetControllerInternal.Status status) {
        this.status = status;
    }

    /**
     * Getter for External asset id.
     *
     * @return External assetId String.
     */
    public String getExternalAssetId() {
        return externalAssetId;
    }

    /**
     * Setter for external asset id.
     *
     * @param externalAssetId external assetId String.
     */
    public void setExternalAssetId(String externalAssetId) {
        this.externalAssetId = externalAssetId;
    }


    /**
     * Converts an internal database model asset to an external api model one.
     *
     * @return the api model asset
     */
    public com.client.sdk.android.core.asset.Asset toAPI() {
        // Copies every persisted field except messageId into the API object; a change to either
        // model must keep this mapping in step.
        com.client.sdk.android.core.asset.Asset result = new com.client.sdk.android.core.asset.Asset(internalAssetId, externalAssetId, mimeType, name);
        result.setUploadingFile(uploadingFile);
        result.setDownloadId(downloadId);
        result.setDownloadedFileLocalURI(downloadedFileLocalURI);
        result.setSize(size);
        result.setStatus(status);
        return result;
    }
}
