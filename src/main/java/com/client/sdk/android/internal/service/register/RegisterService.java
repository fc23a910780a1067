/*
 * Android service that hosts the registration endpoints. onCreate registers RegisterInterface with
 * the base service, and getServerUrl picks the base URL those calls go to. The interface declares
 * three blocking POST calls: account creation, account-and-device creation, and login. Each call
 * sends a fixed client identifier header, the API key passed per call, and a JSON body.
 */
package com.client.sdk.android.internal.service.register;

import android.text.TextUtils;

import com.client.sdk.android.core.common.ClientSettings;
import com.client.sdk.android.internal.DonkyController;
import com.client.sdk.android.internal.service.DonkyService;
import com.client.sdk.android.internal.service.ServiceController;
import com.client.sdk.android.internal.service.register.createmobileaccount.CreateMobileAccountAndDeviceRequest;
import com.client.sdk.android.internal.service.register.createmobileaccount.CreateMobileAccountAndDeviceResponse;
import com.client.sdk.android.internal.service.register.createmobileaccount.CreateMobileAccountRequest;
import com.client.sdk.android.internal.service.register.createmobileaccount.CreateMobileAccountResponse;
import com.client.sdk.android.internal.service.register.login.LoginRequest;
import com.client.sdk.android.internal.service.register.login.LoginResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.http.Body;
import retrofit.http.Header;
import retrofit.http.Headers;
import retrofit.http.POST;

public class RegisterService extends DonkyService {
	private final Logger log = LoggerFactory
			.getLogger(RegisterService.class);

	@Override
	public void onCreate() {
		super.onCreate();

		// Runs after the base onCreate, so the base setup is in place before the interface is
		// added.
		this.addRetrofitInterface(RegisterInterface.class);

		if (log.isDebugEnabled()) {
			log.debug("Created register service");
		}
	}

	@Override
	protected String getServerUrl() {
		String serviceUrl = "";

		// Resolution order: a non-empty static REGISTER_URL wins; otherwise the configured service
		// URL; otherwise the default. For example, if REGISTER_URL is empty and the lookup throws,
		// the error is logged, serviceUrl stays empty, and the default is returned.
		if (!TextUtils.isEmpty(ServiceController.REGISTER_URL)) {
			serviceUrl = ServiceController.REGISTER_URL;
		} else {
			try {
				if (log.isDebugEnabled()) {
					log.debug("Register URL is blank, trying to get from DonkyController.");
				}

				serviceUrl = DonkyController.getInstance()
						.getConfigurationController().getClientSettings()
						.getServiceUrl();
			} catch (Throwable t) {
				// Any failure in the lookup chain is logged and does not stop the fallback to the
				// default.
				log.error("Error falling back to service root url;", t);
			}

			// Also covers a lookup that returned null or an empty string.
			if (TextUtils.isEmpty(serviceUrl)) {
				serviceUrl = ClientSettings.getDefaultServiceUrl();
			}
		}

		return serviceUrl;
	}

	/**
	 * Each method blocks and returns the parsed response.
	 */
	public interface RegisterInterface {
		@Headers({ "DonkyClientSystemIdentifier: DonkyAndroidAllInOneSdk" })
		@POST("/AccountRegistration.svc/createmobileaccount")
		public CreateMobileAccountResponse createMobileAccount(
				@Header("ApiKey") String apiKey,
				@Body CreateMobileAccountRequest.CreateMobileAccount data);

		@Headers({ "DonkyClientSystemIdentifier: DonkyAndroidAllInOneSdk" })
		@POST("/AccountRegistration.svc/createaccountanddevice")
		public CreateMobileAccountAndDeviceResponse createMobileAccountAndDevice(
				@Header("ApiKey") String apiKey,
				@Body CreateMobileAccountAndDeviceRequest.CreateMobileAccountAndDevice data);

		@Headers({ "Accept: application/json",
				"DonkyClientSystemIdentifier: DonkyAndroidAllInOneSdk" })
		@POST("/AccountRegistration.svc/login")
		public LoginResponse login(@Header("ApiKey") String apiKey,
				@Body LoginRequest.Login loginObj);
	}
}
