/*
 * Subclass of the package's base checked exception whose type marks a message-rate failure, so
 * callers can catch it apart from other failures. Each constructor only forwards to the matching
 * base constructor.
 */
package com.client.sdk.android.core.common;

public class DonkyMessageRateException extends DonkyException
{
	//-- Constants...

	private static final long serialVersionUID = 1L;
	
	public DonkyMessageRateException(String detailMessage)
	{
		super(detailMessage);
	}
	
	public DonkyMessageRateException(Exception innerException)
	{
		super(innerException);
	}
	
	public DonkyMessageRateException(String detailMessage, Throwable innerException)
	{
		super(detailMessage, innerException);
	}


}
