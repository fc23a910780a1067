/*
 * Holds the fields every registration reply shares, which Gson fills from the named JSON keys: an
 * authentication token and two root URLs. A key absent from the reply leaves its field null.
 */
package com.client.sdk.android.internal.service.register;

import com.client.sdk.android.internal.service.ServiceResponse;
import com.google.gson.annotations.SerializedName;

public class RegisterResponse extends ServiceResponse {
	@SerializedName("AuthenticationToken")
	private String authenticationToken;

	@SerializedName("CommsRootUrl")
	private String commsRootUrl;

	@SerializedName("ServiceRootUrl")
	private String serviceRootUrl;

	public String getAuthenticationToken() {
		return authenticationToken;
	}

	public String getCommsRootUrl() {
		return commsRootUrl;
	}

	public String getServiceRootUrl() {
		return serviceRootUrl;
	}
}
