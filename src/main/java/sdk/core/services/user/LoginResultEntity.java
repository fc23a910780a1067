package sdk.core.services.user;

import sdk.core.lang.RespondCodes;

/**
 * LoginResultEntity
 * 
 * Encapsulation of a login result
 * 
 */
public class LoginResultEntity {

	/**
	 * The fields are null until set. Callers should check status before relying on userData or
	 * uiStateHolder, which may stay unset on failure.
	 */
	private String status;
	/**
	 * This code is the one the service layer passed to the client's respond code handler when
	 * building the result.
	 */
	private RespondCodes code;
	private UserDetailsEntity userData;
	private UiStateHolderEntity uiStateHolder;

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

	/**
	 * getter uiStateHolder
	 * 
	 * @return UiStateHolderEntity uiStateHolder
	 */
	public UiStateHolderEntity getUiStateHolder() {
		return uiStateHolder;
	}

	/**
	 * setter uiStateHolder
	 * 
	 * @param UiStateHolderEntity uiStateHolder
	 */
	public void setUiStateHolder(UiStateHolderEntity uiStateHolder) {
		this.uiStateHolder = uiStateHolder;
	}

}
