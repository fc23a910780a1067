/*
 * Defines the package's base checked exception, with constructors for a message, a cause, or both.
 * A factory turns a list of validation failures into one exception.
 */
package com.client.sdk.android.core.common;

import java.util.List;

public class DonkyException extends Exception
{
	//-- Constants...

	private static final long serialVersionUID = 1L;
	
	
	//-- Methods...
	
	public DonkyException(String detailMessage)
	{
		super(detailMessage);
	}
	
	public DonkyException(Exception innerException)
	{
		super(innerException);
	}
	
	public DonkyException(String detailMessage, Throwable innerException)
	{
		super(detailMessage, innerException);
	}
	
	public static DonkyException forValidationFailures(List<ValidationFailure> validationFailures)
	{
		// Each failure's toString is followed by a newline, so two failures give two lines, each
		// ending in a newline. An empty list gives an empty message, and a null list throws
		// NullPointerException from the loop.
		StringBuilder buf = new StringBuilder();
		for (ValidationFailure validationFailure : validationFailures)
		{
			buf.append(validationFailure.toString());
			buf.append("\n");
		}
		return new DonkyException(buf.toString());
	}

}
