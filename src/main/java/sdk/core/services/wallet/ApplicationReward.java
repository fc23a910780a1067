/*
 * Describes one reward an application offers: its own id, the application's id and name, a realm
 * id, and the reward's name, value and currency, as a plain bean without checks. Unset ints read
 * as 0 and the value as 0.0.
 */
package sdk.core.services.wallet;

/**
 * One reward an application offers.
 */
public class ApplicationReward {

	private int id;
	/**
	 * The application is given both by id and by name; nothing here keeps the two in step.
	 */
	private int applicationId;
	private String applicationName;
	private int realmId;
	private String rewardName;
	private double rewardValue;
	private String currencyCode;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(int applicationId) {
		this.applicationId = applicationId;
	}

	public String getApplicationName() {
		return applicationName;
	}

	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	public int getRealmId() {
		return realmId;
	}

	public void setRealmId(int realmId) {
		this.realmId = realmId;
	}

	public String getRewardName() {
		return rewardName;
	}

	public void setRewardName(String rewardName) {
		this.rewardName = rewardName;
	}

	public double getRewardValue() {
		return rewardValue;
	}

	public void setRewardValue(double rewardValue) {
		this.rewardValue = rewardValue;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

}
