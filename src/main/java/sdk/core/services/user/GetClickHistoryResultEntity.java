/*
 * Holds the outcome of a getClickHistory request: the status string and RespondCodes code shared
 * by the result entities, plus a ConversionHistoryHolder with the history.
 */
package sdk.core.services.user;

import sdk.core.lang.RespondCodes;

/**
 * Result of the getClickHistory call: status and code, plus the user's conversion history.
 */
public class GetClickHistoryResultEntity {

	private String status;
	private RespondCodes code;
	/**
	 * Null unless setConversionHistoryHolder was called, so check it before reading the entries.
	 */
	private ConversionHistoryHolder conversionHistoryHolder;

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

	public ConversionHistoryHolder getConversionHistoryHolder() {
		return conversionHistoryHolder;
	}

	public void setConversionHistoryHolder(ConversionHistoryHolder conversionHistoryHolder) {
		this.conversionHistoryHolder = conversionHistoryHolder;
	}

}
