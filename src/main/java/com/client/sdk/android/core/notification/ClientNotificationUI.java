package com.client.sdk.android.core.notification;

import android.app.PendingIntent;
import android.content.Context;

import com.client.sdk.android.core.message.ConversationThread;
import com.client.sdk.android.core.message.Message;
import com.client.sdk.android.core.richmessage.RichMessage;
import com.client.sdk.android.internal.message.InteractiveSimpleMessage;

import java.util.HashMap;

/**
 * If android notification is enabled, the client application will be responsible for implementing 
 * this interface, to provide various elements of the notification UI, including
 * the icon, LED color, and intent. The types of notification are defined in
 * {@link ClientNotificationType}.
 */
public interface ClientNotificationUI {

	/**
	 * Get the resource id of the drawable used to represent each notification type.
	 * 
	 * @param notificationType One of the defined {@link ClientNotificationType}
	 * @return The resource id of the drawable used to represent the type.
	 */
	public int getNotificationIconId(ClientNotificationType notificationType);
	
	/**
	 * Get the resource id for the color to be used to flash the LED when a notification is received.
	 * 
	 * @param notificationType One of the defined {@link ClientNotificationType}
	 * @return The resource id of the color used to flash the LED on notification receipt.
	 */
	public int getNotificationLEDColorId(ClientNotificationType notificationType);
	
	/**
	 * Returns the intent to launch when the notification is tapped on.
	 * 
	 * @param notificationType One of the defined {@link ClientNotificationType}
	 * @param context The caller's {@link Context}
	 * 
	 * @return The {@link android.app.PendingIntent} to launch if the user taps the notification.
	 */
	public PendingIntent getGenericNotificationIntent(ClientNotificationType notificationType, Context context);	
	
	/**
	 * Returns an intent to launch when the message notification is tapped.
	 * 
	 * @param conversationThread The {@link ConversationThread} the notification was generated for.
	 * @param context The caller's {@link Context}
	 * 
	 * @return The {@link android.app.PendingIntent} to launch if the user taps the notification.
	 */
	public PendingIntent getMessageNotificationIntent(ConversationThread conversationThread, Context context);

	/**
	 * Returns the friendly name given to simple message types with no body.  This value will be shown as the
	 * body of their notification message.
	 *               
	 * @param message The {@link com.client.sdk.android.core.message.Message} that contains an empty body.
	 * @param context The caller's {@link Context}
	 *
	 * @return The friendly name given to messages with empty bodies.
	 */
	public String getMessageEmptyBody(Message message, Context context);

	/**
	 * Returns an intent to launch when the rich message notification is tapped.
	 * 
	 * @param richMessage The {@link RichMessage} that was used to generate the notification.
	 * @param context The caller's {@link Context}
	 *
	 * @return The {@link android.app.PendingIntent} to launch if the user taps the notification.
	 */
	public PendingIntent getRichMessageNotificationIntent(RichMessage richMessage, Context context);
	
	/**
	 * Returns the intent to launch when the interactive notification is tapped.
	 */
	public PendingIntent getInteractiveNotificationIntent(Context context, InteractiveSimpleMessage.InteractionType interactionType, String messageId, HashMap<String, String> actionData, HashMap<String, String> deliveredActionData, Integer interactiveActionIndex);	
}
