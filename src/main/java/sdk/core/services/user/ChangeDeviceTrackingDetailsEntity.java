package sdk.core.services.user;

/**
 * Request details of the changeDeviceTracking call; each field that is set is sent as the query parameter of its name.
 */
public class ChangeDeviceTrackingDetailsEntity {

	private String email;
	private String deviceId;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

}
