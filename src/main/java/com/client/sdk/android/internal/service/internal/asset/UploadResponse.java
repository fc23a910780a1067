/*
 * Holds the server reply to an asset upload, where getAssetId returns the identifier Gson fills
 * from the AssetId field, or null if the reply lacks it.
 */
package com.client.sdk.android.internal.service.internal.asset;

import com.client.sdk.android.internal.service.internal.InternalResponse;
import com.google.gson.annotations.SerializedName;

public class UploadResponse extends InternalResponse {

    @SerializedName("AssetId")
    private String assetId;

    public String getAssetId() {
        return assetId;
    }
}
