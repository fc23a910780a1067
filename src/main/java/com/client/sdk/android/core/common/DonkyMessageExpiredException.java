/*
 * Subclass of the package's base checked exception whose type marks an expired message, so callers
 * can catch it apart from other failures. Each constructor only forwards to the matching base
 * constructor.
 */
package com.client.sdk.android.core.common;

public class DonkyMessageExpiredException extends DonkyException
{
	//-- Constants...

	private static final long serialVersionUID = 1L;
	
	public DonkyMessageExpiredException(String detailMessage)
	{
		super(detailMessage);
	}
	
	public DonkyMessageExpiredException(Exception innerException)
	{
		super(innerException);
	}
	
	public DonkyMessageExpiredException(String detailMessage, Throwable innerException)
	{
		super(detailMessage, innerException);
	}


}
