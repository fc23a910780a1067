/*
 * Carries one looked-up contact as Gson fills it from the reply; string fields stay null when
 * absent and validUser stays false, so a missing ValidUser reads the same as an explicit false.
 */
package com.client.sdk.android.internal.service.internal.contact;

import com.client.sdk.android.internal.service.internal.InternalResponse;
import com.google.gson.annotations.SerializedName;

public class GetContactResponse extends InternalResponse {

    @SerializedName("DisplayName")
    private String displayName;

    @SerializedName("InternalUserId")
    private String internalUserId;

    @SerializedName("AvatarAssetId")
    private String avatarAssetId;

    @SerializedName("ValidUser")
    private boolean validUser;

    public String getDisplayName() {
        return displayName;
    }

    public String getInternalUserId() {
        return internalUserId;
    }

    public String getAvatarAssetId() {
        return avatarAssetId;
    }

    public boolean isValidUser() {
        return validUser;
    }
}
