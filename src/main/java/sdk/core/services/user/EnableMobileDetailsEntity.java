/*
 * Gathers the application name, phone number, password and device id of an enableMobile request as
 * four independent strings. Nothing ties them together or checks their format here, and any left
 * unset stays null.
 */
package sdk.core.services.user;

/**
 * Request details of the enableMobile call; each field that is set is sent as the query parameter of its name.
 */
public class EnableMobileDetailsEntity {

	private String applicationName;
	private String phoneNumber;
	/**
	 * The password is held as plain text for as long as this object lives.
	 */
	private String password;
	private String deviceId;

	public String getApplicationName() {
		return applicationName;
	}

	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

}
