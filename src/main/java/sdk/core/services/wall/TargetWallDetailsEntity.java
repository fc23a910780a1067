/*
 * Carries the int user id of a getTargetedWallIds request; it starts at 0 until setUserId is
 * called.
 */
package sdk.core.services.wall;

/**
 * Request details of the getTargetedWallIds call; each field that is set is sent as the query parameter of its name.
 * A user id of 0 is not sent.
 */
public class TargetWallDetailsEntity {

	private int userId;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

}
