/*
 * A plain mutable holder for one new-device notification. It has four string fields that start as
 * null and are set and read through getter and setter pairs. The cursor iterator builds these from
 * database records, and new-device listeners receive them.
 */
package com.client.sdk.android.core.newdevices;

public class NewDevice {

	private String notificationID;
	private String deviceModel;
	private String deviceOperatingSystem;
	/**
	 * Kept as text, and nothing here parses it or checks its format.
	 */
	private String receivedTimestamp;
	
	public NewDevice() {
	}
	
	public String getNotificationID() {
		return notificationID;
	}

	public void setNotificationID(String notificationID) {
		this.notificationID = notificationID;
	}

	public String getDeviceModel() {
		return deviceModel;
	}

	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}

	public String getDeviceOperatingSystem() {
		return deviceOperatingSystem;
	}

	public void setDeviceOperatingSystem(String deviceOperatingSystem) {
		this.deviceOperatingSystem = deviceOperatingSystem;
	}

	public String getReceivedTimestamp() {
		return receivedTimestamp;
	}

	public void setReceivedTimestamp(String receivedTimestamp) {
		this.receivedTimestamp = receivedTimestamp;
	}
	
}
