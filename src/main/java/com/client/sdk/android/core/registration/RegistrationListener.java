package com.client.sdk.android.core.registration;

import com.client.sdk.android.core.common.DonkyException;
import com.client.sdk.android.core.common.ValidationFailure;
import com.client.sdk.android.internal.utils.DonkyListener;

import java.util.List;

/**
 * Implemented to receive notifications of when the asynchronous
 * registration request has completed.
 * 
 *
 */
public interface RegistrationListener extends DonkyListener {


	/**
	 * This callback indicates that the registration request
	 * has been performed successfully.
	 */
	public void registrationSuccess();

	/**
	 * This callback indicates that there were validation errors
	 * during the registration request.
	 * 
	 * @param validationFailure list of validation problems
	 */
	public void registrationServiceError(List<ValidationFailure> validationFailure);

	/**
	 * This callback indicates that there were errors that prevented the
	 * registration request from proceeding.
	 * 
	 * @param donkyException the error resulting from the failed request
	 */
	public void registrationError(DonkyException donkyException);
	
}
