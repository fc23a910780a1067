/*
 * Holds the outcome of an enableMobile request as a status string and a RespondCodes code; both
 * stay null until set.
 */
package sdk.core.services.user;

import sdk.core.lang.RespondCodes;

/**
 * Result of the enableMobile call: status and code.
 */
public class EnableMobileResultEntity {

	private String status;
	private RespondCodes code;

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

}
