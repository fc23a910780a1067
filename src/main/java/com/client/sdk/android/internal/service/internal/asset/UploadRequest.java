/*
 * Uploads a file as an asset in one network call. The constructor fixes a JSON metadata body and a
 * typed file that share the same MIME type. doLoadDataFromNetwork then sends both with the
 * authorization value and returns the parsed UploadResponse. The metadata is serialized by hand
 * into a string rather than passed as an object, so it travels as its own part beside the file.
 */
package com.client.sdk.android.internal.service.internal.asset;

import com.client.sdk.android.internal.configuration.ConfigurationControllerInternal;
import com.client.sdk.android.internal.service.internal.InternalRequestCommon;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import retrofit.mime.TypedFile;

public class UploadRequest extends InternalRequestCommon<UploadResponse> {

    private UploadRequest.AssetMetaData assetMetaData;

    private TypedFile typedFile;

    public UploadRequest(ConfigurationControllerInternal configurationController, String mimeType, UploadRequest.AssetType type, File file) {
        super(UploadResponse.class, configurationController);

        // The same mimeType feeds both the metadata and the TypedFile, so the two cannot disagree.
        assetMetaData = new AssetMetaData(mimeType, type);

        typedFile = new TypedFile(mimeType, file);
    }

    @Override
    public UploadResponse doLoadDataFromNetwork() throws Exception {
        // checkCanLoad runs before both serialization and the service call.
        checkCanLoad();
        Gson gson = new GsonBuilder().create();
        // For "image/png" and MessageAsset this yields MimeType "image/png", AssetType 1 and an
        // empty Recipients array.
        String assetMetaDataStr = gson.toJson(assetMetaData);
        return getService().uploadAsset(authorization, assetMetaDataStr, typedFile);
    }

    public class AssetMetaData {

        @SerializedName("MimeType")
        private String mimeType;

        @SerializedName("AssetType")
        private int assetType;

        @SerializedName("Recipients")
        private List<String> recipients;

        public AssetMetaData(String mimeType, AssetType assetType) {
            this.mimeType = mimeType;
            this.assetType = assetType.getValue();
            // Recipients starts empty and nothing here fills it, so it serializes as an empty
            // array rather than null.
            this.recipients = new LinkedList<String>();
        }
    }

    /**
     * Each constant carries the integer the metadata sends in place of the enum name.
     */
    public enum AssetType {

        MessageAsset(1),
        AccountAvatar(2);

        private int value;

        AssetType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
