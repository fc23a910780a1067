/*
 * Carries the user id of a getClickHistory request as a string, null until setUserId is called.
 */
package sdk.core.services.user;

/**
 * Request details of the getClickHistory call; each field that is set is sent as the query parameter of its name.
 */
public class GetClickHistoryDetailsEntity {

	private String userId;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

}
