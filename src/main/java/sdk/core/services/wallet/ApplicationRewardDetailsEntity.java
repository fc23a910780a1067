/*
 * Carries the application name an applicationRewards request asks about; it stays null until
 * setApplicationName is called.
 */
package sdk.core.services.wallet;

/**
 * Request details of the applicationRewards call; each field that is set is sent as the query parameter of its name.
 */
public class ApplicationRewardDetailsEntity {

	private String applicationName;

	public String getApplicationName() {
		return applicationName;
	}

	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

}
