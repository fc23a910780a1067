package sdk.core.services.user;

import sdk.core.lang.RespondCodes;

/**
 * UpdateUserResultEntity
 * 
 * This object holds the result(status/userDetails) of the WS-webservice method.
 * 
 */
public class UpdateUserResultEntity {

	/**
	 * A failed update may leave userData null. Only status and code are then meaningful.
	 */
	private String status;
	private RespondCodes code;
	private UserDetailsEntity userData;

	/**
	 * getter status
	 * 
	 * @return String status
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * setter status
	 * 
	 * @param String
	 *          status
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * getter code
	 * 
	 * @return RespondCodes code
	 */
	public RespondCodes getCode() {
		return code;
	}

	/**
	 * setter code
	 * 
	 * @param RespondCodes
	 *          code
	 */
	public void setCode(RespondCodes code) {
		this.code = code;
	}

	/**
	 * getter userData
	 * 
	 * @return UserDetailsEntity userData
	 */
	public UserDetailsEntity getUserData() {
		return userData;
	}

	/**
	 * setter userData
	 * 
	 * @param UserDetailsEntity userData
	 */
	public void setUserData(UserDetailsEntity userData) {
		this.userData = userData;
	}
}
