package com.client.sdk.android.core.notification;

/**
 * Each value is passed to ClientNotificationUI to choose the icon, LED colour and tap intent for
 * that kind of notification.
 */
public enum ClientNotificationType {

	/**
	 * Notification type for a rich message.
	 */
	RichMessage,
	/**
	 * Notification type for a message.
	 */
	Message,
	/**
	 * Notification type for a simple message.
	 */
	SimpleMessage,
	/**
	 * Notification type for a new device.
	 */
	NewDevice;
	
}
