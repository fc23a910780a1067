/*
 * Describes one validation failure as a code, a property name and details. Gson fills instances
 * from JSON through the @SerializedName keys and the private no-argument constructor. toString
 * supplies the lines that the base exception's forValidationFailures joins into its message.
 */
package com.client.sdk.android.core.common;

import com.google.gson.annotations.SerializedName;

public class ValidationFailure
{
	//-- Fields...
	
	@SerializedName("FailureCode")
	private int failureCode;
	
	@SerializedName("Property")
	private String property;
	
	@SerializedName("Details")
	private String details;
	
	
	//-- Methods...
	
	/**
	 * Used by GSON.
	 */
	@SuppressWarnings("unused")
	private ValidationFailure() {}
	
	public ValidationFailure(int failureCode, String property, String details)
	{
		this();
		
		this.failureCode = failureCode;
		this.property = property;
		this.details = details;
	}
	
	public int getFailureCode()
	{
		return failureCode;
	}

	public String getProperty()
	{
		return property;
	}

	public String getDetails()
	{
		return details;
	}

	@Override
	public String toString()
	{
		// Produces a single line such as "FailureCode: 3, Property: Name, Details: text"; a null
		// property or details field shows as "null".
		return "FailureCode: " + failureCode + ", Property: " + property + ", Details: " + details;
	}

}
