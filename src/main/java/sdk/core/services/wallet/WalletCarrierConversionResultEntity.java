/*
 * Holds the outcome of a wpccc request: a status string, a RespondCodes code and one
 * WalletPayoutCarrierConversion with the converted amounts.
 */
package sdk.core.services.wallet;

import sdk.core.lang.RespondCodes;

/**
 * Result of the wpccc call: status and code, plus the carrier conversion of the wallet balance.
 */
public class WalletCarrierConversionResultEntity {

	private String status;
	private RespondCodes code;
	/**
	 * Null unless set, so check it before reading the amounts; it is returned by reference, not
	 * copied.
	 */
	private WalletPayoutCarrierConversion walletPayoutCarrierConversion;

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

	public WalletPayoutCarrierConversion getWalletPayoutCarrierConversion() {
		return walletPayoutCarrierConversion;
	}

	public void setWalletPayoutCarrierConversion(WalletPayoutCarrierConversion walletPayoutCarrierConversion) {
		this.walletPayoutCarrierConversion = walletPayoutCarrierConversion;
	}

}
