/*
 * Final unchecked exception that carries only a message, so callers are not forced to declare or
 * catch it.
 */
package com.client.sdk.android.core.common;

public final class DonkyRuntimeException extends RuntimeException
{
	//-- Constants...
	
	private static final long serialVersionUID = 1L;

	
	//-- Methods...
	
	public DonkyRuntimeException(String message)
	{
		super(message);
	}

}
