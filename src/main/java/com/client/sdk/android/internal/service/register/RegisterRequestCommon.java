/*
 * Base for registration requests: it binds each response type to the registration Retrofit
 * interface. Its inner RegisterRequest holds the fields every registration body shares: client
 * version, OS, device id and password. These values are copied from the configuration controller
 * when a body is built, so later configuration changes do not reach an existing body.
 */
package com.client.sdk.android.internal.service.register;

import com.client.sdk.android.internal.configuration.ConfigurationControllerInternal;
import com.client.sdk.android.internal.service.ServiceRequestCommon;
import com.google.gson.annotations.SerializedName;

public abstract class RegisterRequestCommon<R extends RegisterResponse> extends
		ServiceRequestCommon<R, RegisterService.RegisterInterface> {

	protected RegisterRequestCommon(Class<R> responseClass,
			ConfigurationControllerInternal configurationController) {
		super(responseClass, RegisterService.RegisterInterface.class, configurationController);
	}

	/**
	 * Non-static inner class: a body can only be created through an instance of a concrete request
	 * subclass.
	 */
	public abstract class RegisterRequest {
		@SerializedName("ClientVersion")
		private String clientVersion;

		@SerializedName("OS")
		private String OS;

		@SerializedName("Password")
		private String password;

		@SerializedName("DeviceId")
		private String deviceId;

		protected RegisterRequest(
				ConfigurationControllerInternal configurationController,
				String password) {
			// Copied once; the password comes from the caller and is read back through getPassword
			// when subclasses compute the hash.
			this.clientVersion = configurationController.getClientVersion();
			this.OS = configurationController.getOS();
			this.deviceId = configurationController.getDeviceId();
			this.password = password;
		}

		public String getClientVersion() {
			return clientVersion;
		}

		public String getOs() {
			return OS;
		}

		public String getDeviceId() {
			return deviceId;
		}

		public String getPassword() {
			return password;
		}
	}
}
