/*
 * Holds the identity of one device: its id, operating system and version, model and client
 * version. All five values are set once by the constructor and read through getters; there are no
 * setters.
 */
package com.client.sdk.android.core.common;

public class DeviceDetails
{
	//-- Fields...
	
	private String deviceId;
	private String operatingSystem;
	private String operatingSystemVersion;
	private String model;
	private String clientVersion;
	

	//-- Methods...
	
	public DeviceDetails(String deviceId, String operatingSystem, String operatingSystemVersion, String model, String clientVersion)
	{
		this.deviceId = deviceId;
		this.operatingSystem = operatingSystem;
		this.operatingSystemVersion = operatingSystemVersion;
		this.model = model;
		this.clientVersion = clientVersion;
	}

	public String getDeviceId()
	{
		return deviceId;
	}

	public String getOperatingSystem()
	{
		return operatingSystem;
	}

	public String getOperatingSystemVersion()
	{
		return operatingSystemVersion;
	}

	public String getModel()
	{
		return model;
	}

	public String getClientVersion()
	{
		return clientVersion;
	}
	
	
	//-- Object overrides...
	
	@Override
	public String toString()
	{
		// Concatenates all five fields into one readable line; a null field appears as the text
		// "null" rather than causing an error.
		return "Device Details: device: " + deviceId + ", Operating System: " + operatingSystem + 
				", Operating System version: " + operatingSystemVersion + 
				", device model: " + model + 
				", client version: " + clientVersion + ".";
	}
}
