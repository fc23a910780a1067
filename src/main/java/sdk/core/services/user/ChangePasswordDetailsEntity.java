/*
 * Carries the phone number and the old and new passwords of one password change as three
 * independent strings; nothing here checks or compares them, and any field never set stays null.
 */
package sdk.core.services.user;

/**
 * Request details of the changePassword call; each field that is set is sent as the query parameter of its name.
 */
public class ChangePasswordDetailsEntity {

	private String phoneNumber;
	private String oldPassword;
	private String newPassword;

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getOldPassword() {
		return oldPassword;
	}

	public void setOldPassword(String oldPassword) {
		this.oldPassword = oldPassword;
	}

	public String getNewPassword() {
		return newPassword;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}

}
