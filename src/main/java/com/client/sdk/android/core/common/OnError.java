/*
 * Holds the Throwable of a failure, fixed by the constructor, so it can be passed to error
 * listeners.
 */
package com.client.sdk.android.core.common;

/**
 * Wraps an error that is handed to every registered {@link OnErrorListener}.
 */
public class OnError
{
	//-- Fields...

	private Throwable exception;


	//-- Methods...

	public OnError(Throwable exception)
	{
		this.exception = exception;
	}

	/**
	 * @return the error that was reported
	 */
	public Throwable getException()
	{
		return exception;
	}
}
