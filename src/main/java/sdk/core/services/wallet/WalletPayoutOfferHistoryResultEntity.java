/*
 * Holds the outcome of a wpoh request: a status string, a RespondCodes code and the list of
 * WalletPayoutOfferHistory entries.
 */
package sdk.core.services.wallet;

import java.util.List;

import sdk.core.lang.RespondCodes;

/**
 * Result of the wpoh call: status and code, plus the payouts taken from the wallet.
 */
public class WalletPayoutOfferHistoryResultEntity {

	private String status;
	private RespondCodes code;
	/**
	 * Stored and returned by reference and null until set; an empty list and a null one are
	 * different results.
	 */
	private List<WalletPayoutOfferHistory> walletPayoutOfferHistory;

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

	public List<WalletPayoutOfferHistory> getWalletPayoutOfferHistory() {
		return walletPayoutOfferHistory;
	}

	public void setWalletPayoutOfferHistory(List<WalletPayoutOfferHistory> walletPayoutOfferHistory) {
		this.walletPayoutOfferHistory = walletPayoutOfferHistory;
	}

}
