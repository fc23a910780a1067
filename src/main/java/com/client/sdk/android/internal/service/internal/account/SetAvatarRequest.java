/*
 * Sets the account avatar to a given asset. The constructor wraps the asset id in a body once.
 * Each load calls checkCanLoad before passing the authorization and that body to the service's
 * setAvatar.
 */
package com.client.sdk.android.internal.service.internal.account;

import com.client.sdk.android.internal.configuration.ConfigurationControllerInternal;
import com.client.sdk.android.internal.service.internal.InternalRequestCommon;
import com.google.gson.annotations.SerializedName;

public class SetAvatarRequest extends InternalRequestCommon<SetAvatarResponse> {

  private SetAvatar setAvatar;

  public SetAvatarRequest(ConfigurationControllerInternal configurationController, String assetId) {

    super(SetAvatarResponse.class, configurationController);
    this.setAvatar = new SetAvatar(assetId);
  }

  @Override
  public SetAvatarResponse doLoadDataFromNetwork() throws Exception {
    checkCanLoad();
    return getService().setAvatar(authorization, setAvatar);
  }

  /**
   * Does not extend InternalRequest, so its only field is the asset id, sent as "AssetId".
   */
  public class SetAvatar {

    @SerializedName("AssetId")
    private String assetId;

    public SetAvatar(String assetId) {

      this.assetId = assetId;
    }

    /**
     * Returns the id given to the constructor, unchanged and possibly null.
     */
    public String getAssetId() {

      return this.assetId;
    }
  }
}
