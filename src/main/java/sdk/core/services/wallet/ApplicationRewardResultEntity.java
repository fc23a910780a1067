/*
 * Holds the outcome of an applicationRewards request: a status string, a RespondCodes code and the
 * list of ApplicationReward entries.
 */
package sdk.core.services.wallet;

import java.util.List;

import sdk.core.lang.RespondCodes;

/**
 * Result of the applicationRewards call: status and code, plus the application's rewards.
 */
public class ApplicationRewardResultEntity {

	private String status;
	private RespondCodes code;
	/**
	 * Stored and returned by reference and null until set; an empty list and a null one are
	 * different results.
	 */
	private List<ApplicationReward> applicationRewardList;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public RespondCodes getCode() {
		return code;
	}

	public void setCode(RespondCodes code) {
		this.code = code;
	}

	public List<ApplicationReward> getApplicationRewardList() {
		return applicationRewardList;
	}

	public void setApplicationRewardList(List<ApplicationReward> applicationRewardList) {
		this.applicationRewardList = applicationRewardList;
	}

}
