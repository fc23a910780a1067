package sdk.core.services.report;

/**
 * Request details of the reportError call; each field that is set is sent as the query parameter of its name.
 */
public class ReportErrorDetailsEntity {

	private String errorMessage;
	private String action;

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

}
