/*
 * Subclass of the package's base checked exception whose type marks an unauthorised outcome, so
 * callers can catch it apart from other failures. Each constructor only forwards to the matching
 * base constructor.
 */
package com.client.sdk.android.core.common;

public class DonkyUnauthorisedException extends DonkyException
{
	//-- Constants...

	private static final long serialVersionUID = 1L;
	
	public DonkyUnauthorisedException(String detailMessage)
	{
		super(detailMessage);
	}
	
	public DonkyUnauthorisedException(Exception innerException)
	{
		super(innerException);
	}
	
	public DonkyUnauthorisedException(String detailMessage, Throwable innerException)
	{
		super(detailMessage, innerException);
	}


}
