package com.client.sdk.android.internal.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Table and column names come from the NewDeviceDao constants. Renaming one changes the schema,
 * and tables already created under the old names no longer match.
 */
@DatabaseTable(tableName=NewDeviceDao.TABLE_NAME)
public class NewDevice 
{
	/**
	 * The notification id is the primary key, so records with the same id share one row. The DAO's
	 * list and bulk delete select only rows where this id is not null.
	 */
	@DatabaseField(columnName = NewDeviceDao.FIELD_NAME_NOTIFICATION_ID, id = true)
	private String notificationID;

	@DatabaseField(columnName = NewDeviceDao.FIELD_NAME_DEVICE_MODEL)
	private String deviceModel;

	@DatabaseField(columnName = NewDeviceDao.FIELD_NAME_DEVICE_OS)
	private String deviceOperatingSystem;

	/**
	 * Kept as the server's string. It is not parsed, ordered or checked here.
	 */
	@DatabaseField(columnName = NewDeviceDao.FIELD_NAME_RECEIVED_TIMESTAMP)
	private String receivedTimestamp;
	
	public NewDevice() {
	}

	/**
	 * Leaves the notification id and received timestamp null until they are set.
	 */
	public NewDevice(String model, String os) {
		this.deviceModel = model;
		this.deviceOperatingSystem = os;
	}

	/**
	 * Creates a {@link com.client.sdk.android.core.newdevices.NewDevice} object holding the data of this record.
	 * 
	 * @return A new {@link com.client.sdk.android.core.newdevices.NewDevice} object that will be passed to the user app
	 */
	public com.client.sdk.android.core.newdevices.NewDevice toAPI(){
		com.client.sdk.android.core.newdevices.NewDevice apiNewDevice = new com.client.sdk.android.core.newdevices.NewDevice();

		apiNewDevice.setDeviceModel(deviceModel);
		apiNewDevice.setDeviceOperatingSystem(deviceOperatingSystem);
		apiNewDevice.setNotificationID(notificationID);
		apiNewDevice.setReceivedTimestamp(receivedTimestamp);

		return apiNewDevice;
	}

	/**
	 * Updates this {@link NewDevice} from an {@link com.client.sdk.android.core.newdevices.NewDevice} object.
	 * 
	 * @param deviceInfo
	 */
	public void updateFromAPI(com.client.sdk.android.core.newdevices.NewDevice deviceInfo) {
		// Copies the notification id as well, so this record's key becomes the API object's id and
		// a later update targets that row. A null argument throws NullPointerException.
		this.deviceModel = deviceInfo.getDeviceModel();
		this.deviceOperatingSystem = deviceInfo.getDeviceOperatingSystem();
		this.notificationID = deviceInfo.getNotificationID();
		this.receivedTimestamp = deviceInfo.getReceivedTimestamp();
	}

	/**
	 * The id of the notification that reported this device.
	 * @return The id of the notification that reported this device
	 */
	public String getNotificationID(){
		return notificationID;
	}

	/**
	 * Sets the id of the notification that reported this device.
	 * @param notificationID
	 */
	public void setNotificationID(String notificationID){
		this.notificationID = notificationID;
	}

	/**
	 * @return The value for the field named 'deviceModel' in this {@link NewDevice} object.
	 */
	public String getDeviceModel(){
		return deviceModel;
	}

	/**
	 * Sets the value for the field named 'deviceModel' in this {@link NewDevice} object.
	 * @param deviceModel
	 */
	public void setDeviceModel(String deviceModel){
		this.deviceModel = deviceModel;
	}

	/**
	 * @return The value for the field named 'deviceOperatingSystem' in this {@link NewDevice} object.
	 */
	public String getDeviceOperatingSystem(){
		return deviceOperatingSystem;
	}

	/**
	 * Sets the value for the field named 'deviceOperatingSystem' in this {@link NewDevice} object.
	 * @param deviceOperatingSystem
	 */
	public void setDeviceOperatingSystem(String deviceOperatingSystem){
		this.deviceOperatingSystem = deviceOperatingSystem;
	}
	
	/**
	 * The timestamp at which the server says this device was received.
	 * @return The timestamp at which the server says this device was received
	 */
	public String getReceivedTimestamp(){
		return this.receivedTimestamp;
	}
	
	/**
	 * Sets the date that the server says this device was received.
	 * @param timestamp the timestamp at which the device received by the server 
	 */
	public void setReceivedTimestamp(String timestamp){
		this.receivedTimestamp=timestamp;
	}

}
