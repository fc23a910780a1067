/*
 * Reply to account creation, filled by Gson on top of the shared registration fields: the external
 * and internal user ids, whether validation is required, and an avatar asset id. A key missing
 * from the JSON leaves its string null, or the flag false.
 */
package com.client.sdk.android.internal.service.register.createmobileaccount;

import com.client.sdk.android.internal.service.register.RegisterResponse;
import com.google.gson.annotations.SerializedName;

public class CreateMobileAccountResponse extends RegisterResponse {
	@SerializedName("ExternalUserId")
	private String externalUserId;

	@SerializedName("InternalUserId")
	private String internalUserId;

	@SerializedName("ValidationRequired")
	private boolean validationRequired;

	@SerializedName("AvatarAssetId")
	private String avatarAssetId;

	public String getExternalUserId() {
		return externalUserId;
	}

	public String getInternalUserId() {
		return internalUserId;
	}

	public boolean isValidationRequired() {
		return validationRequired;
	}

	public String getAvatarAssetId() {
		return avatarAssetId;
	}
}
