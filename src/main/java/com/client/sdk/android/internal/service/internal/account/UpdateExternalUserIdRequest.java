/*
 * Changes the account's external user id. The constructor wraps the new id in a body once. Each
 * load calls checkCanLoad before passing the authorization and that body to the service's
 * updateExternalUserId.
 */
package com.client.sdk.android.internal.service.internal.account;

import com.client.sdk.android.internal.configuration.ConfigurationControllerInternal;
import com.client.sdk.android.internal.service.internal.InternalRequestCommon;
import com.google.gson.annotations.SerializedName;

public class UpdateExternalUserIdRequest extends InternalRequestCommon<UpdateExternalUserIdResponse> {

  /**
   * Package-private, so other classes in this package can reach the body directly.
   */
  UpdateExternalUserId updateExternalUserId;

  public UpdateExternalUserIdRequest(ConfigurationControllerInternal configurationController, String externalUserId) {

    super(UpdateExternalUserIdResponse.class, configurationController);
    this.updateExternalUserId = new UpdateExternalUserId(externalUserId);
  }

  @Override
  public UpdateExternalUserIdResponse doLoadDataFromNetwork() throws Exception {
    checkCanLoad();
    return getService().updateExternalUserId(authorization, updateExternalUserId);
  }

  public class UpdateExternalUserId {

    /**
     * Sent as "NewExternalUserId". The class has no getter, so only serialization reads it.
     */
    @SerializedName("NewExternalUserId")
    private String externalUserId;

    public UpdateExternalUserId(String externalUserId) {

      this.externalUserId = externalUserId;
    }
  }
}
