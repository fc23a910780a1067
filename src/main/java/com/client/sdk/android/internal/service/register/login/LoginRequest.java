/*
 * Builds the login call from the configuration once, at construction, and sends it when RoboSpice
 * runs the request. The constructor captures the API key and the Login body, which is made from
 * the configuration and the password. doLoadDataFromNetwork checks that the request may run, then
 * passes both to the service's login method.
 */
package com.client.sdk.android.internal.service.register.login;

import com.client.sdk.android.internal.configuration.ConfigurationControllerInternal;
import com.client.sdk.android.internal.service.register.RegisterRequestCommon;

/**
 * Logs the registered device in again with its password, for a new authentication token.
 */
public class LoginRequest extends RegisterRequestCommon<LoginResponse> {
	private String apiKey;
	private Login login;

	/**
	 * @param configurationController
	 *            the configuration controller
	 * @param password
	 *            the device password
	 */
	public LoginRequest(ConfigurationControllerInternal configurationController, String password) {
		super(LoginResponse.class, configurationController);

		// Read now, so a key changed in the configuration after this request is built is not used.
		this.apiKey = configurationController.getApiKey();
		this.login = new Login(configurationController, password);
	}

	@Override
	public LoginResponse doLoadDataFromNetwork() throws Exception {
		checkCanLoad();

		return getService().login(this.apiKey, this.login);
	}

	public class Login extends RegisterRequestCommon<LoginResponse>.RegisterRequest {
		public Login(ConfigurationControllerInternal configurationController, String password) {
			super(configurationController, password);
		}
	}
}
