/*
 * Carries the network name and phone number of a wpoh request as two independent strings, each
 * null until its setter is called.
 */
package sdk.core.services.wallet;

/**
 * Request details of the wpoh call; each field that is set is sent as the query parameter of its name.
 */
public class WalletPayoutOfferHistoryDetailsEntity {

	private String networkName;
	private String phoneNumber;

	public String getNetworkName() {
		return networkName;
	}

	public void setNetworkName(String networkName) {
		this.networkName = networkName;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

}
