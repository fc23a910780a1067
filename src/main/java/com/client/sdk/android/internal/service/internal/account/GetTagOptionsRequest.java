/*
 * Fetches the account's tag options. The constructor builds a body from the configuration
 * controller. Each load calls checkCanLoad before passing the authorization and that body to the
 * service's getTagOptions.
 */
package com.client.sdk.android.internal.service.internal.account;

import com.client.sdk.android.internal.configuration.ConfigurationControllerInternal;
import com.client.sdk.android.internal.service.internal.InternalRequestCommon;

public class GetTagOptionsRequest extends InternalRequestCommon<GetTagOptionsResponse> {

  private GetTagOptions getTagOptions;

  public GetTagOptionsRequest(ConfigurationControllerInternal configurationController) {

    super(GetTagOptionsResponse.class, configurationController);
    this.getTagOptions = new GetTagOptions(configurationController);
  }

  @Override
  public GetTagOptionsResponse doLoadDataFromNetwork() throws Exception {
    checkCanLoad();
    return getService().getTagOptions(authorization, getTagOptions);
  }

  /**
   * Declares no fields, so anything it sends comes from what it inherits from InternalRequest.
   */
  public class GetTagOptions extends InternalRequest {

    public GetTagOptions(ConfigurationControllerInternal configurationController) {

      super(configurationController);
    }
  }
}
