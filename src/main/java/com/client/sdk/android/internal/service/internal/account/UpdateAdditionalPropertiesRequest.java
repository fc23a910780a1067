/*
 * Updates the account's additional properties. The constructor builds a body from the
 * configuration controller and a list of key-value pairs. Each load calls checkCanLoad before
 * passing the authorization and that body to the service's updateAdditionalProperties. The body is
 * built once, so repeated loads resend the same object.
 */
package com.client.sdk.android.internal.service.internal.account;

import com.client.sdk.android.core.common.KeyValuePair;
import com.client.sdk.android.internal.configuration.ConfigurationControllerInternal;
import com.client.sdk.android.internal.service.internal.InternalRequestCommon;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UpdateAdditionalPropertiesRequest extends InternalRequestCommon<UpdateAdditionalPropertiesResponse> {

  private UpdateAdditionalProperties updateAdditionalProperties;

  public UpdateAdditionalPropertiesRequest(ConfigurationControllerInternal configurationController, List<KeyValuePair> additionalProperties) {

    super(UpdateAdditionalPropertiesResponse.class, configurationController);

    this.updateAdditionalProperties = new UpdateAdditionalProperties(configurationController, additionalProperties);
  }

  @Override
  public UpdateAdditionalPropertiesResponse doLoadDataFromNetwork() throws Exception {
    checkCanLoad();
    return getService().updateAdditionalProperties(authorization, updateAdditionalProperties);
  }

  /**
   * Extends InternalRequest, so besides the "AdditionalProperties" list it carries whatever fields
   * that class sets from the controller.
   */
  public class UpdateAdditionalProperties extends InternalRequest {

    @SerializedName("AdditionalProperties")
    private List<KeyValuePair> additionalProperties;

    public UpdateAdditionalProperties(ConfigurationControllerInternal configurationController, List<KeyValuePair> additionalProperties) {

      super(configurationController);
      // The list reference is kept, not copied; a null list leaves the field null.
      this.additionalProperties = additionalProperties;
    }

    public List<KeyValuePair> getAdditionalProperties() {

      return this.additionalProperties;
    }
  }
}
