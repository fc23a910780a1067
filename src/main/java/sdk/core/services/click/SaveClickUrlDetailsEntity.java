package sdk.core.services.click;

/**
 * Request details of the saveClickUrl call; each field that is set is sent as the query parameter of its name.
 */
public class SaveClickUrlDetailsEntity {

	private String transactionId;
	private String url;

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
