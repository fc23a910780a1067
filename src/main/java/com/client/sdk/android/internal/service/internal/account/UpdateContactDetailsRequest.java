/*
 * Updates the account's country code, email address and phone number. The constructor packs the
 * three strings into a body built from the configuration controller. Each load calls checkCanLoad,
 * then the service's updateContactDetails with the authorization and that body.
 */
package com.client.sdk.android.internal.service.internal.account;

import com.client.sdk.android.internal.configuration.ConfigurationControllerInternal;
import com.client.sdk.android.internal.service.internal.InternalRequestCommon;
import com.google.gson.annotations.SerializedName;

public class UpdateContactDetailsRequest extends InternalRequestCommon<UpdateContactDetailsResponse> {

  /**
   * Holds the contact details body, despite its name.
   */
  private UpdateContactDetails updateAdditionalProperties;

  public UpdateContactDetailsRequest(ConfigurationControllerInternal configurationController, String countryCode, String emailAddress, String phoneNumber) {

    super(UpdateContactDetailsResponse.class, configurationController);

    this.updateAdditionalProperties = new UpdateContactDetails(configurationController, countryCode, emailAddress, phoneNumber);
  }

  @Override
  public UpdateContactDetailsResponse doLoadDataFromNetwork() throws Exception {
    checkCanLoad();
    return getService().updateContactDetails(authorization, updateAdditionalProperties);
  }

  /**
   * Gson writes the fields as "CountryCode", "EmailAddress" and "PhoneNumber", plus any fields
   * inherited from InternalRequest.
   */
  public class UpdateContactDetails extends InternalRequest {

    @SerializedName("CountryCode")
    private String countryCode;

    @SerializedName("EmailAddress")
    private String emailAddress;

    @SerializedName("PhoneNumber")
    private String phoneNumber;

    /**
     * The arguments come in the order country code, email, phone. All three are strings, so
     * swapped arguments still compile and send the values under the wrong keys.
     */
    public UpdateContactDetails(ConfigurationControllerInternal configurationController, String countryCode, String emailAddress, String phoneNumber) {

      super(configurationController);
      this.countryCode = countryCode;
      this.emailAddress = emailAddress;
      this.phoneNumber = phoneNumber;
    }

    public String getCountryCode() {

      return this.countryCode;
    }

    public String getEmailAddress() {

      return this.emailAddress;
    }

    public String getPhoneNumber() {

      return this.phoneNumber;
    }
  }
}
