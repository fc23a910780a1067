package sdk.core.services.user;

/**
 * UiStateHolderEntity
 * 
 * Holds a details from the webservice UI respond method for login
 * 
 */
public class UiStateHolderEntity {

	/**
	 * This defaults to false until it is set from the login response.
	 */
	private boolean displayReferrralInvite;

	/**
	 * isDisplayReferrralInvite
	 * 
	 * @return boolean displayReferrralInvite
	 */
	public boolean isDisplayReferrralInvite() {
		return displayReferrralInvite;
	}

	/**
	 * setter displayReferrralInvite
	 * 
	 * @param boolean
	 *          displayReferrralInvite
	 */
	public void setDisplayReferrralInvite(boolean displayReferrralInvite) {
		this.displayReferrralInvite = displayReferrralInvite;
	}

	@Override
	public String toString() {
		// The field name in this output keeps the triple "r" spelling used by the field.
		return "UiStateHolderEntity [displayReferrralInvite=" + displayReferrralInvite + "]";
	}

}
