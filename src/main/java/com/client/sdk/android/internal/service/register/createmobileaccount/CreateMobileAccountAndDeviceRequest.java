/*
 * Builds and sends a request that creates a user account and registers the device in a single
 * call. The constructor reads the API key and builds the body from configuration, device details,
 * an optional push registration id and an optional location. setUser then fills in the user fields
 * and the hash, and doLoadDataFromNetwork posts the body. If setUser has not been called first,
 * the user fields and the hash go out as null. Failures inside setUser reach the caller wrapped in
 * one exception type.
 */
package com.client.sdk.android.internal.service.register.createmobileaccount;

import android.location.Location;
import android.text.TextUtils;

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
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class CreateMobileAccountAndDeviceRequest extends
		RegisterRequestCommon<CreateMobileAccountAndDeviceResponse> {
	/**
	 * JSON key under which the push registration id is sent in the extended information list.
	 */
	private static final String KEY_GCM_REGISTRATION_ID = "GCMRegistrationId";
	private String apiKey;
	private CreateMobileAccountAndDevice createMobileAccount;

	/**
	 * @param configurationController
	 *            the configuration controller
	 */
	public CreateMobileAccountAndDeviceRequest(
			ConfigurationControllerInternal configurationController,
			String password, Location location) {
		super(CreateMobileAccountAndDeviceResponse.class,
				configurationController);

		// Read once; a later change to the configured API key does not affect this request.
		this.apiKey = configurationController.getApiKey();
		this.createMobileAccount = new CreateMobileAccountAndDevice(
				configurationController, password, location);
	}

	/**
	 * Set user
	 * 
	 * @param user
	 *            the user object
	 * @throws com.client.sdk.android.core.common.DonkyException
	 */
	public void setUser(User user) throws DonkyException {
		try {
			// Any exception is wrapped here, including unchecked ones such as a null user or null
			// properties, so callers handle a single type.
			this.createMobileAccount.setUser(user);
		} catch (Exception e) {
			throw new DonkyException(e);
		}
	}

	@Override
	public CreateMobileAccountAndDeviceResponse doLoadDataFromNetwork()
			throws Exception {
		checkCanLoad();

		// Sends whatever the body holds at this moment, so user fields set after construction are
		// included.
		return getService().createMobileAccountAndDevice(this.apiKey,
				this.createMobileAccount);
	}

	public class CreateMobileAccountAndDevice extends RegisterRequestCommon<CreateMobileAccountAndDeviceResponse>.RegisterRequest {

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

		@SerializedName("DeviceCurrentTime")
		private String deviceCurrentTime;

		@SerializedName("InternalUserId")
		private String internalUserId;

		@SerializedName("OSVersion")
		private String OSVersion;

		@SerializedName("Model")
		private String model;

		@SerializedName("ExtendedInformation")
		private List<KeyValuePair> extendedInformation;
		
		@SerializedName("CurrentLocation")
		private CurrentLocation currentLocation;

		public CreateMobileAccountAndDevice(
				ConfigurationControllerInternal configurationController,
				String password, Location location) {
			super(configurationController, password);
			this.clientReference = configurationController
					.getClientReference();
			// Wraps epoch milliseconds in the wire format; for example, a time of 1000 ms gives
			// /Date(1000)/. The value is fixed when the body is built, not when it is sent.
			this.deviceCurrentTime = "/Date(" + new Date().getTime() + ")/";
			this.internalUserId = configurationController.getInternalUserId();
			this.OSVersion = configurationController.getOSVersion();
			this.model = configurationController.getDeviceModel();

			String gcmRegistrationId = configurationController
					.getGCMRegistrationId();

			// Without a registration id the list stays null and the extended information carries
			// nothing; with one, the list holds a single pair.
			if (!TextUtils.isEmpty(gcmRegistrationId)) {
				this.extendedInformation = new LinkedList<KeyValuePair>();
				this.extendedInformation.add(new KeyValuePair(
						KEY_GCM_REGISTRATION_ID, gcmRegistrationId));
			}
			
			// A null location leaves currentLocation null instead of failing inside the
			// CurrentLocation constructor.
			if(location != null) {
				this.currentLocation = new CurrentLocation(location);
			}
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
			// Copies the user's properties into a new list, so later changes to the user's list do
			// not alter the body; a null list throws here.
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
	
	/**
	 * Only latitude and longitude are copied; no other Location values are sent.
	 */
	private class CurrentLocation {
		
		@SerializedName("Latitude")
		private double latitude;
		
		@SerializedName("Longitude")
		private double longitude;
		
		public CurrentLocation(Location currentLocation) {
			this.latitude = currentLocation.getLatitude();
			this.longitude = currentLocation.getLongitude();
		}
	}
}
