/*
 * Holds the outcome of a getTargetedWallIds request: a status string, a RespondCodes code and the
 * list of wall ids.
 */
package sdk.core.services.wall;

import java.util.List;

import sdk.core.lang.RespondCodes;

/**
 * Result of the getTargetedWallIds call: status and code, plus the ids of the walls targeted at the user.
 */
public class TargetWallResultEntity {

	private String status;
	private RespondCodes code;
	/**
	 * Boxed Integers kept by reference and null until set; unboxing a null element to int would
	 * throw NullPointerException.
	 */
	private List<Integer> idList;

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

	public List<Integer> getIdList() {
		return idList;
	}

	public void setIdList(List<Integer> idList) {
		this.idList = idList;
	}

}
