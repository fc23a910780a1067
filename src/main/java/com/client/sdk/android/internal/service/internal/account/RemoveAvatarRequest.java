/*
 * Removes the account's avatar. Each load calls checkCanLoad, then the service's removeAvatar with
 * the authorization and an empty body built once in the constructor.
 */
package com.client.sdk.android.internal.service.internal.account;

import com.client.sdk.android.internal.configuration.ConfigurationControllerInternal;
import com.client.sdk.android.internal.service.internal.InternalRequestCommon;

public class RemoveAvatarRequest extends InternalRequestCommon<RemoveAvatarResponse> {

  private RemoveAvatar setAvatar;

  public RemoveAvatarRequest(ConfigurationControllerInternal configurationController) {

    super(RemoveAvatarResponse.class, configurationController);
    this.setAvatar = new RemoveAvatar();
  }

  @Override
  public RemoveAvatarResponse doLoadDataFromNetwork() throws Exception {
    checkCanLoad();
    return getService().removeAvatar(authorization, setAvatar);
  }

  /**
   * Has no fields and does not extend InternalRequest, so the body itself carries no data.
   */
  public class RemoveAvatar {

    public RemoveAvatar() {
    }
  }
}
