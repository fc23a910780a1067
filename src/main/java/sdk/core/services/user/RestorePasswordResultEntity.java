package sdk.core.services.user;

import sdk.core.lang.RespondCodes;

/**
 * RestorePasswordResultEntity
 * 
 * Encapsulation of the result of the webservice(RestorePassword) into an object
 * 
 */
public class RestorePasswordResultEntity {

	/**
	 * The status is expected to be "SUCCESS" or "ERROR"; nothing here enforces that.
	 */
	private String status;
	private RespondCodes code;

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

	@Override
	public String toString() {
		// The code is printed through its own toString, and a null field prints as "null".
		return "RestorePasswordResultEntity [status=" + status + ", code=" + code + "]";
	}

}
