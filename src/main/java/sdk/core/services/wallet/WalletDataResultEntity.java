/*
 * Holds the outcome of a wd request: a status string, a RespondCodes code and the WalletData
 * itself.
 */
package sdk.core.services.wallet;

import sdk.core.lang.RespondCodes;

/**
 * Result of the wd call: status and code, plus the wallet data.
 */
public class WalletDataResultEntity {

	private String status;
	private RespondCodes code;
	/**
	 * Null unless set, so a caller must check it before reading the balance.
	 */
	private WalletData walletData;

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

	public WalletData getWalletData() {
		return walletData;
	}

	public void setWalletData(WalletData walletData) {
		this.walletData = walletData;
	}

}
