/*
 * Updates several user details in one call. The constructor copies the external id, display name,
 * email, country code, mobile number, avatar asset id and additional properties out of a
 * UserDetailsUpdate into a body. Each load calls checkCanLoad before passing the authorization and
 * that body to the service's updateUserDetails. The values are read once, when the request is
 * built, not at load time.
 */
package com.client.sdk.android.internal.service.internal.account;

import com.client.sdk.android.core.common.KeyValuePair;
import com.client.sdk.android.core.common.UserDetailsUpdate;
import com.client.sdk.android.internal.configuration.ConfigurationControllerInternal;
import com.client.sdk.android.internal.service.internal.InternalRequestCommon;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UpdateUserDetailsRequest extends InternalRequestCommon<UpdateUserDetailsResponse> {

  private UpdateAllUserDetails updateUserDetails;

  public UpdateUserDetailsRequest(ConfigurationControllerInternal configurationController, UserDetailsUpdate user) {

    super(UpdateUserDetailsResponse.class, configurationController);

    this.updateUserDetails = new UpdateAllUserDetails(configurationController, user);
  }

  @Override
  public UpdateUserDetailsResponse doLoadDataFromNetwork() throws Exception {
    checkCanLoad();
    return getService().updateUserDetails(authorization, updateUserDetails);
  }

  /**
   * Some field names differ from their wire keys: id is sent as "ExternalUserId" and mobileNumber
   * as "PhoneNumber".
   */
  public class UpdateAllUserDetails extends InternalRequest {

    @SerializedName("ExternalUserId")
    private String id;

    @SerializedName("DisplayName")
    private String displayName;

    @SerializedName("EmailAddress")
    private String emailAddress;

    @SerializedName("CountryCode")
    private String countryCode;

    @SerializedName("PhoneNumber")
    private String mobileNumber;

    @SerializedName("AvatarAssetId")
    private String avatarAssetId;

    @SerializedName("AdditionalProperties")
    private List<KeyValuePair> additionalProperties;

    public UpdateAllUserDetails(ConfigurationControllerInternal configurationController, UserDetailsUpdate appUserDetails) {

      super(configurationController);

      // With a null update, every field declared here stays null and only the InternalRequest part
      // is set.
      if (appUserDetails != null) {
        this.id = appUserDetails.getExternalId();
        this.displayName = appUserDetails.getDisplayName();
        this.emailAddress = appUserDetails.getEmailAddress();
        this.countryCode = appUserDetails.getCountryCode();
        this.mobileNumber = appUserDetails.getMobileNumber();
        this.avatarAssetId = appUserDetails.getAvatarAssetId();
        this.additionalProperties = appUserDetails.getAdditionalProperties();
      }
    }

    /**
     * Returns the value taken from getExternalId, which is sent under "ExternalUserId".
     */
    public String getId() {

      return this.id;
    }

    public String getDisplayName() {

      return this.displayName;
    }

    public String getEmailAddress() {

      return this.emailAddress;
    }

    public String getCountryCode() {

      return this.countryCode;
    }

    public String getMobileNumber() {

      return this.mobileNumber;
    }

    public String getAvatarAssetId() {

      return this.avatarAssetId;
    }

    public List<KeyValuePair> getAdditionalProperties() {

      return this.additionalProperties;
    }

  }
}
