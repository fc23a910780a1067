package sdk.core.services.user;

import sdk.core.lang.RespondCodes;

/**
 * RegisterResultEntity
 * 
 * This class object contain the result from the WS-method register.
 * 
 */
public class RegisterResultEntity {

	/**
	 * This mirrors LoginResultEntity field for field. The status and code setters appear first,
	 * before the getters.
	 */
	private String status;
	private RespondCodes code;
	/**
	 * This may stay null when registration fails. No toString is defined, so it prints with the
	 * default Object form.
	 */
	private UserDetailsEntity userData;
	private UiStateHolderEntity uiStateHolder;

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
	 * @return UserDetailsEntity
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
	 * getter status
	 * 
	 * @return String status
	 */
	public String getStatus() {
		return status;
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
