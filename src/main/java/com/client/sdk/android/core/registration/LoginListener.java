package com.client.sdk.android.core.registration;

import com.client.sdk.android.core.common.DonkyException;
import com.client.sdk.android.core.common.ValidationFailure;
import com.client.sdk.android.internal.utils.DonkyListener;

import java.util.List;

/**
 * Implement this interface to be notified asynchronously of the results of the login operation.
 * 
 *
 */
public interface LoginListener extends DonkyListener {

	/**
	 * This callback indicates that the login operation was successful.
	 */
	public void loginSuccess();
	
	/**
	 * This callback indicates that there were validation errors
	 * and the login operation could not proceed.
	 * 
	 * @param validationFailure list of validation problems
	 */
	public void loginServiceError(List<ValidationFailure> validationFailure);
	
	/**
	 * This callback indicates that there were errors that prevented the
	 * login operation from proceeding or succeeding.
	 * 
	 * @param donkyException the error resulting from the failed request
	 */
	public void loginError(DonkyException donkyException);
	
}
