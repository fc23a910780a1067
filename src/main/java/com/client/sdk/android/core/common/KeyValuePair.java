/*
 * Holds one string key and value, set only by the constructor. Gson reads and writes them under
 * the capitalised names given in the SerializedName annotations.
 */
package com.client.sdk.android.core.common;

import com.google.gson.annotations.SerializedName;

/**
 * A string key and value, sent and received as {"Key": ..., "Value": ...} (additional properties,
 * extended information).
 */
public class KeyValuePair
{
	//-- Fields...

	@SerializedName("Key")
	private String key;

	@SerializedName("Value")
	private String value;


	//-- Methods...

	public KeyValuePair(String key, String value)
	{
		this.key = key;
		this.value = value;
	}

	public String getKey()
	{
		return key;
	}

	public String getValue()
	{
		return value;
	}
}
