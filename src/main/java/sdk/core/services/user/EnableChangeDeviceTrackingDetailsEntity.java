/*
 * Carries the one email value of an enableChangeDeviceTracking request; it stays null until
 * setEmail is called.
 */
package sdk.core.services.user;

/**
 * Request details of the enableChangeDeviceTracking call; each field that is set is sent as the query parameter of its name.
 */
public class EnableChangeDeviceTrackingDetailsEntity {

	private String email;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

}
