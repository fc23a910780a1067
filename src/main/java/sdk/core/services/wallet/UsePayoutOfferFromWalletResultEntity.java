/*
 * Holds the outcome of a wupo request as a status string, a RespondCodes code and an amount with
 * its currency, all plain fields with no logic.
 */
package sdk.core.services.wallet;

import sdk.core.lang.RespondCodes;

/**
 * Result of the wupo call: status and code, plus the minimal value and its currency when the payout is below it.
 */
public class UsePayoutOfferFromWalletResultEntity {

	private String status;
	private RespondCodes code;
	/**
	 * Starts at 0.0, so an unset minimum cannot be told apart from a minimum of zero; read it
	 * together with code.
	 */
	private double minimalValue;
	private String currency;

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

	public double getMinimalValue() {
		return minimalValue;
	}

	public void setMinimalValue(double minimalValue) {
		this.minimalValue = minimalValue;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

}
