/*
 * Subclass of the package's base checked exception whose type marks a forbidden outcome, so
 * callers can catch it apart from other failures. Each constructor only forwards to the matching
 * base constructor.
 */
package com.client.sdk.android.core.common;

public class DonkyForbiddenException extends DonkyException
{
	//-- Constants...

	private static final long serialVersionUID = 1L;
	
	public DonkyForbiddenException(String detailMessage)
	{
		super(detailMessage);
	}
	
	public DonkyForbiddenException(Exception innerException)
	{
		super(innerException);
	}
	
	public DonkyForbiddenException(String detailMessage, Throwable innerException)
	{
		super(detailMessage, innerException);
	}


}
