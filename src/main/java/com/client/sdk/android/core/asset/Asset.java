/*
 * Holds an asset's metadata (id, MIME type, name and size), read and written by Gson under the
 * names given, plus local upload, download and status tracking. humanReadableByteCount turns a
 * byte count into a short text size.
 */
package com.client.sdk.android.core.asset;

import android.annotation.SuppressLint;

import com.client.sdk.android.internal.AssetControllerInternal;
import com.google.gson.annotations.SerializedName;

public class Asset {

    @SerializedName("AssetId")
    private String externalAssetId;
    @SerializedName("MimeType")
    private String mimeType;
    @SerializedName("Name")
    private String name;
    @SerializedName("SizeInBytes")
    private Long size = null;
    private Long downloadId;
    /**
     * Path of the file being uploaded; when it is non-null, isUploading returns true.
     */
    private String uploadingFile;
    private String downloadedFileLocalURI;

    private AssetControllerInternal.Status status;
    private String internalAssetId;

    public Asset() {
    }

    public Asset(String internalAssetId, String externalAssetid, String mimeType) {
        // With no name given, the external id doubles as the name.
        this(internalAssetId, externalAssetid, mimeType, externalAssetid);
    }

    public Asset(String internalAssetId, String externalAssetid, String mimeType, String name) {
        this.externalAssetId = externalAssetid;
        this.internalAssetId = internalAssetId;
        this.mimeType = mimeType;
        this.name = name;
    }

    public String getExternalAssetId() {
        return externalAssetId;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getName() {
        return name;
    }

    public String getUploadingFile() {
        return uploadingFile;
    }

    public void setUploadingFile(String uploadingFile) {
        this.uploadingFile = uploadingFile;
    }

    public boolean isUploading() {
        return uploadingFile != null;
    }

    public String getDownloadedFileLocalURI() {
        return downloadedFileLocalURI;
    }

    public void setDownloadedFileLocalURI(String downloadedFile) {
        this.downloadedFileLocalURI = downloadedFile;
    }

    public Long getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(Long downloadId) {
        this.downloadId = downloadId;
    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public AssetControllerInternal.Status getStatus() {
        return status;
    }

    public void setStatus(AssetControllerInternal.Status status) {
        this.status = status;
    }

    public String getInternalAssetId() {
        return internalAssetId;
    }

    public void setInternalAssetId(String internalAssetId) {
        this.internalAssetId = internalAssetId;
    }

    public void setExternalAssetId(String externalAssetId) {
        this.externalAssetId = externalAssetId;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setName(String name) {
        this.name = name;
    }

    @SuppressLint("DefaultLocale")
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        // Counts below one unit, including zero and negatives, are returned as whole bytes.
        if (bytes < unit) return bytes + " B";
        // exp is the largest power of unit not above bytes, and it picks the prefix at index exp -
        // 1; e.g. 1536 with si false gives exp 1, prefix Ki and 1536 / 1024 = 1.5, so the result
        // is 1.5 KiB.
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        // String.format uses the default locale, so the decimal separator follows the device,
        // which is why the lint locale warning is suppressed.
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

}
