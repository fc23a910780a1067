/*
 * Sends a display name change for the account. The constructor wraps the new name in a body object
 * once. Each network load calls checkCanLoad first, then passes the inherited authorization and
 * that body to the service's changeDisplayName, returning the service's response.
 */
package com.client.sdk.android.internal.service.internal.account;

import com.client.sdk.android.internal.configuration.ConfigurationControllerInternal;
import com.client.sdk.android.internal.service.internal.InternalRequestCommon;
import com.google.gson.annotations.SerializedName;

public class ChangeDisplayNameRequest extends InternalRequestCommon<ChangeDisplayNameResponse> {

  /**
   * Holds the display name body, despite its name.
   */
  private ChangeDisplayName getContact;

  public ChangeDisplayNameRequest(ConfigurationControllerInternal configurationController, String newDisplayName) {

    super(ChangeDisplayNameResponse.class, configurationController);
    this.getContact = new ChangeDisplayName(newDisplayName);
  }

  @Override
  public ChangeDisplayNameResponse doLoadDataFromNetwork() throws Exception {
    checkCanLoad();
    return getService().changeDisplayName(authorization, getContact);
  }

  public class ChangeDisplayName {

    /**
     * For a new name of "Sam", Gson writes this field as "NewDisplayName":"Sam".
     */
    @SerializedName("NewDisplayName")
    private String newDisplayName;

    public ChangeDisplayName(String newDisplayName) {

      this.newDisplayName = newDisplayName;
    }

    public String getNewDisplayName() {

      return this.newDisplayName;
    }
  }
}
