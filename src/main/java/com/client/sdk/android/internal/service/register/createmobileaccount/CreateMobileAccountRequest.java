/*
 * Builds and sends an account-creation request without the device details. The constructor reads
 * the API key and builds a body holding the shared registration fields and the client reference.
 * setUser adds the user's contact details, properties and hash, and doLoadDataFromNetwork posts
 * the body to the createmobileaccount endpoint. setUser must run before the call, or the user
 * fields and the hash are sent as null.
 */
package com.client.sdk.android.internal.service.register.createmobileaccount;

import com.client.sdk.android.core.User;
import com.client.sdk.android.core.common.DonkyException;
import com.client.sdk.android.core.common.KeyValuePair;
import com.client.sdk.android.internal.configuration.ConfigurationControllerInternal;
import com.client.sdk.android.internal.service.register.RegisterRequestCommon;
import com.client.sdk.android.internal.utils.HashHelper;
import com.google.gson.annotations.SerializedName;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class CreateMobileAccountRequest extends
		RegisterRequestCommon<CreateMobileAccountResponse> {
	private String apiKey;
	private CreateMobileAccount createMobileAccount;

	/**
	 * @param configurationController
	 *            the configuration controller
	 */
	public CreateMobileAccountRequest(
			ConfigurationControllerInternal configurationController,
			String password) {

		super(CreateMobileAccountResponse.class, configurationController);

		// Read once at construction; it is sent as the ApiKey header, not inside the body.
		this.apiKey = configurationController.getApiKey();
		this.createMobileAccount = new CreateMobileAccount(
				configurationController, password);
	}

	/**
	 * Set up user
	 * 
	 * @param user
	 *            the user-object
	 * @throws com.client.sdk.android.core.common.DonkyException
	 */
	public void setUser(User user) throws DonkyException {
		try {
			// Wraps any exception, including a null user or null properties, as well as the
			// checked hashing failures.
			this.createMobileAccount.setUser(user);
		} catch (Exception e) {
			throw new DonkyException(e);
		}
	}

	@Override
	public CreateMobileAccountResponse doLoadDataFromNetwork() throws Exception {
		checkCanLoad();

		// Sends the body as it stands now; a failing call propagates unchanged.
		return getService().createMobileAccount(this.apiKey,
				this.createMobileAccount);
	}

	public class CreateMobileAccount extends RegisterRequestCommon<CreateMobileAccountResponse>.RegisterRequest {
		@SerializedName("ClientReference")
		private String clientReference;

		@SerializedName("EmailAddress")
		private String emailAddress;

		@SerializedName("ExternalUserId")
		private String externalUserId;

		@SerializedName("HashCode")
		private String hashCode;

		@SerializedName("CountryCode")
		private String countryCode;

		@SerializedName("PhoneNumber")
		private String phoneNumber;

		@SerializedName("UserDisplayName")
		private String userDisplayName;

		@SerializedName("AdditionalProperties")
		private List<KeyValuePair> additionalProperties;

		public CreateMobileAccount(
				ConfigurationControllerInternal configurationController,
				String password) {
			super(configurationController, password);
			// Only the client reference is added here; the user fields wait for setUser.
			this.clientReference = configurationController
					.getClientReference();
		}

		public void setUser(User user) throws UnsupportedEncodingException,
				NoSuchAlgorithmException {
			// Calling this again overwrites every user field and recomputes the hash from the new
			// user.
			this.emailAddress = user.getEmail();
			this.externalUserId = user.getExternalId();

			// without an external id the hash is built from the password alone
			if (user.getExternalId() == null) {
				this.hashCode = HashHelper.getSHA1Hash(getPassword());
			} else {
				this.hashCode = HashHelper.getSHA1Hash(user.getExternalId(),
						getPassword());
			}

			this.countryCode = user.getCountryCode();
			this.phoneNumber = user.getMobilePhone();
			this.userDisplayName = user.getDisplayName();
			// Copies the properties into a new list, so the body does not share the user's list; a
			// null list throws here.
			this.additionalProperties = new ArrayList<KeyValuePair>(
					user.getAdditionalProperties());
		}

		public String getClientReference() {
			return clientReference;
		}

		public String getEmailAddress() {
			return emailAddress;
		}

		public String getExternalUserId() {
			return externalUserId;
		}

		public String getHashCode() {
			return hashCode;
		}

		public String getCountryCode() {
			return countryCode;
		}

		public String getPhoneNumber() {
			return phoneNumber;
		}

		public String getUserDisplayName() {
			return userDisplayName;
		}

		public List<KeyValuePair> getAdditionalProperties() {
			return additionalProperties;
		}
	}
}
