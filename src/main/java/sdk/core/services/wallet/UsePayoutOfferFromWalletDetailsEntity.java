/*
 * Carries a wupo request as three independent strings, the network name, the reward name and the
 * phone number, each null until set. Nothing here checks that the reward belongs to that network.
 */
package sdk.core.services.wallet;

/**
 * Request details of the wupo call; each field that is set is sent as the query parameter of its name.
 */
public class UsePayoutOfferFromWalletDetailsEntity {

	private String networkName;
	private String rewardName;
	private String phoneNumber;

	public String getNetworkName() {
		return networkName;
	}

	public void setNetworkName(String networkName) {
		this.networkName = networkName;
	}

	public String getRewardName() {
		return rewardName;
	}

	public void setRewardName(String rewardName) {
		this.rewardName = rewardName;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

}
