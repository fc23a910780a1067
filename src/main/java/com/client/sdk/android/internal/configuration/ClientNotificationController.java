/*
 * Builds and posts Android status-bar notifications for rich messages, chat and group
 * conversations, simple and interactive simple messages and new-device alerts, and cancels them
 * when messages are read. Each public entry point collects icon, sound and LED settings into a
 * NotificationInfo, adds NotificationDetail title/message pairs and pending intents, then passes
 * it to createNotification. When a large-icon asset id is given, the asset loads asynchronously
 * and NotificationImageLoader finishes posting from its callback. Rich-message and conversation
 * notifications use their type's ordinal as id, so each post replaces the last and
 * removeNotifications cancels the same id.
 */
package com.client.sdk.android.internal.configuration;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import com.client.sdk.android.core.asset.AssetController;
import com.client.sdk.android.core.common.DonkyException;
import com.client.sdk.android.core.common.OnError;
import com.client.sdk.android.core.contacts.Contact;
import com.client.sdk.android.core.message.ConversationThreadType;
import com.client.sdk.android.core.message.Message;
import com.client.sdk.android.core.message.MessageController;
import com.client.sdk.android.core.notification.ClientNotificationType;
import com.client.sdk.android.core.notification.ClientNotificationUI;
import com.client.sdk.android.internal.DonkyController;
import com.client.sdk.android.internal.database.DatabaseController;
import com.client.sdk.android.internal.database.NewDevice;
import com.client.sdk.android.internal.database.RichMessage;
import com.client.sdk.android.internal.database.RichMessageDao;
import com.client.sdk.android.internal.database.message.ChatMessage;
import com.client.sdk.android.internal.database.message.ChatMessageDao;
import com.client.sdk.android.internal.database.message.ConversationThread;
import com.client.sdk.android.internal.database.message.ConversationThreadDao;
import com.client.sdk.android.internal.database.message.GroupMessage;
import com.client.sdk.android.internal.database.message.GroupMessageDao;
import com.client.sdk.android.internal.message.InteractiveSimpleMessage;
import com.client.sdk.android.internal.message.SimpleMessage;
import com.client.sdk.android.internal.utils.ImageUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientNotificationController {


	private final Logger log =  LoggerFactory.getLogger(ClientNotificationController.class);


	/**
	 * Android reads this as alternating off/on durations: wait 0 ms, then vibrate for 100 ms. It
	 * is used both for the stand-alone vibration and for posted notifications.
	 */
	private static final long[] VIBRATE_PATTERN = { 0, 100 };


	/**
	 * The LED blinks on for 200 ms and off for 2000 ms. These are applied only when a colour
	 * resource is supplied and the LED setting is on.
	 */
	private static final int LED_ON_MS = 200;
	private static final int LED_OFF_MS = 2000;


	/**
	 * Collaborators are set once in the constructor; the UI callback is optional and may stay
	 * null.
	 */
	private Context context;
	private ConfigurationControllerInternal configurationController;
	private MessageController messageController;
	private AssetController assetController;
	private ClientNotificationUI clientNotificationUI;

	/**
	 * DAOs are taken once from the database controller at construction and used for the unread
	 * queries.
	 */
	private RichMessageDao richMessageDao;
	private ConversationThreadDao conversationThreadDao;
	private ChatMessageDao chatMessageDao;
	private GroupMessageDao groupMessageDao;

	private String NEW_DEVICE_NOTIFICATION_TITLE = "New Device";
	/**
	 * These are regular expressions for replaceAll: "[{]" matches a literal brace, so the pattern
	 * matches the literal placeholder {DeviceModel} in the template text.
	 */
	private String NEW_DEVICE_MODEL_TAG = "[{]DeviceModel[}]";
	private String NEW_DEVICE_OS_TAG = "[{]DeviceOperatingSystem[}]";

	public static final String EXTRAS_KEY_NOTIFICATION_ID = "EXTRAS_KEY_NOTIFICATION_ID";


	/**
	 * Protected, so instances come from this package. The DAOs are read from the database
	 * controller here and not refreshed later.
	 */
	protected ClientNotificationController(Context context, ConfigurationControllerInternal configurationController, MessageController messageController, AssetController assetController, DatabaseController databaseController) {
		this.context = context;
		this.configurationController = configurationController;
		this.messageController = messageController;
		this.assetController = assetController;

		richMessageDao = databaseController.getRichMessageDao();
		conversationThreadDao = databaseController.getConversationThreadDao();
		chatMessageDao = databaseController.getChatMessageDao();
		groupMessageDao = databaseController.getGroupMessageDao();
	}


	/**
	 * While this is null, notifications get no tap intent, no small icon id and no LED colour, and
	 * empty message bodies fall back to the placeholder text.
	 */
	public void setClientNotificationUI(ClientNotificationUI clientNotificationUI) {
		this.clientNotificationUI = clientNotificationUI;
	}


	/**
	 * Cancels the id equal to each type's ordinal. Notifications posted with random ids by the
	 * simple-message path are not reached by this loop.
	 */
	public void clearAllNotifications() {
		for(ClientNotificationType clientNotificationType : ClientNotificationType.values()) {
			removeNotifications(clientNotificationType);
		}
	}


	/**
	 * Vibrates once without posting anything. A repeat index of -1 plays the pattern a single
	 * time, and nothing happens when the vibration setting is off.
	 */
	public void silentNotification() {

		if(this.configurationController.isNotificationVibrationOnSetting()) {
			Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_PATTERN, -1);
		}

	}


	/**
	 * Each device becomes its own simple message, so each is posted as a separate
	 * SimpleMessage-typed notification with a random id. For example, a template "Login on
	 * {DeviceModel} ({DeviceOperatingSystem})" with model "TabletA" and OS "Android" gives "Login
	 * on TabletA (Android)".
	 */
	public void newDeviceNotification(List<NewDevice> newDevicesRegistered){

		List<SimpleMessage> simpleMessages = new ArrayList<SimpleMessage>();
		for(NewDevice newDevice : newDevicesRegistered){

			//Prepare a Simple Message to display the notification
			String newDeviceTextTemplate = configurationController.getClientSettings().getNewDeviceMessage();
			String newDeviceMessage = newDeviceTextTemplate
					.replaceAll(NEW_DEVICE_MODEL_TAG, newDevice.getDeviceModel())
					.replaceAll(NEW_DEVICE_OS_TAG, newDevice.getDeviceOperatingSystem());

			SimpleMessage newDeviceSimpleMessage = new SimpleMessage(NEW_DEVICE_NOTIFICATION_TITLE, newDeviceMessage);

			simpleMessages.add(newDeviceSimpleMessage);

		}
		//This uses the method simpleMessage to display the notification
		simpleMessageNotification(simpleMessages);

	}

	/**
	 * Rebuilds the single rich-message notification from the database each time, so calling it
	 * after a message is read refreshes or removes it.
	 */
	public void richMessageNotification() {

		NotificationInfo notificationInfo = createNotificationInfo(ClientNotificationType.RichMessage);

		List<RichMessage> unreadRichMessages = null;
		try {
			// On a database error the failure goes to the error listeners and the list stays null,
			// which falls through to cancelling the notification.
			unreadRichMessages = richMessageDao.queryForUnread();
		} catch (SQLException e) {
			DonkyController.getInstance().notifyErrorListeners(new OnError(e));
		}

		if (unreadRichMessages != null && unreadRichMessages.size() > 0) {

			// Silent messages are filtered out; when every unread message is silent, the existing
			// notification is cancelled.
			List<RichMessage> remainingNotificationRichMessages = new ArrayList<RichMessage>(unreadRichMessages.size());

			for (RichMessage richMessage : unreadRichMessages) {
				if (richMessage != null && !richMessage.isSilentNotification()) {
					remainingNotificationRichMessages.add(richMessage);
				}
			}

			String notificationAvatarAssetId = null;

			if (remainingNotificationRichMessages.size() > 0) {

				if (clientNotificationUI != null) {

					// A single unread message gets an intent opening that message; otherwise the
					// tap opens the generic rich-message screen.
					if (unreadRichMessages.size() == 1) {

						RichMessage unreadRichMessage = unreadRichMessages.get(0);
						com.client.sdk.android.core.richmessage.RichMessage publicRichMessage = unreadRichMessage.toAPI();
						notificationInfo.setPendingIntent(this.clientNotificationUI.getRichMessageNotificationIntent(publicRichMessage, context));
					}
					else {
						notificationInfo.setPendingIntent(this.clientNotificationUI.getGenericNotificationIntent(ClientNotificationType.RichMessage, context));
					}
				}

				// Every non-silent message adds one detail line. The avatar comes from the first
				// message whose avatar id is not empty.
				for (RichMessage richMessage : remainingNotificationRichMessages) {

					NotificationDetail notificationDetail = new NotificationDetail(richMessage.getSenderDisplayName(), richMessage.getDescription());
					notificationInfo.addDetail(notificationDetail);

					if (TextUtils.isEmpty(notificationAvatarAssetId)) {
						notificationAvatarAssetId = richMessage.getAvatarAssetId();
					}
				}
				// With an avatar id the post happens later in the image loader; without one it is
				// posted at once. False is passed on to the bitmap resize.
				createNotification(notificationInfo,notificationAvatarAssetId, null, false);
			}
			else {
				removeNotifications(ClientNotificationType.RichMessage);
			}
		}
		else {
			removeNotifications(ClientNotificationType.RichMessage);
		}
	}

	public void richMessagesRead() {
		removeNotifications(ClientNotificationType.RichMessage);
	}


	/**
	 * Shows one line per unread conversation, built from the last received message in each thread.
	 */
	public void messageNotification() {

		NotificationInfo notificationInfo = createNotificationInfo(ClientNotificationType.Message);


		List<ConversationThread> ConversationThreads = null;
		try {
			ConversationThreads = conversationThreadDao.queryForUnread();
		} catch (SQLException e) {
			DonkyController.getInstance().notifyErrorListeners(new OnError(e));
		}

		if (ConversationThreads != null && ConversationThreads.size() > 0) {

			List<Message> lastNonSilentMessages = new ArrayList<Message>(ConversationThreads.size());

			for (ConversationThread conversationThread : ConversationThreads) {

				if (conversationThread != null) {

					Message lastMessage = null;

					try {
						// Single threads read the last chat message and drop it when it is silent;
						// group threads take the last group message as it is.
						if (ConversationThreadType.Single.equals(conversationThread.getType())) {

							ChatMessage chatMessage = chatMessageDao.queryForLastRecieved(conversationThread.getConversationId(), configurationController.getInternalUserId());
							if (chatMessage != null && !chatMessage.isSilentNotification()) {
								lastMessage = chatMessage.toAPI();
							}
						}

						else {
							GroupMessage dataGroupMessage = groupMessageDao.queryForLastRecieved(conversationThread.getConversationId(), configurationController.getInternalUserId());
							if (dataGroupMessage != null) {
								lastMessage = dataGroupMessage.toAPI();
							}
						}


					} catch (SQLException e) {
						// A database error for one thread is reported and only that thread is
						// skipped; the loop carries on with the rest.
						DonkyController.getInstance().notifyErrorListeners(new OnError(e));
					}

					if (lastMessage != null) {
						lastNonSilentMessages.add(lastMessage);
					}
				}
			}

			if (lastNonSilentMessages.size() > 0) {

				if (clientNotificationUI != null) {
					// The intent choice counts unread threads: one thread opens that conversation,
					// more open the generic message screen.
					if (ConversationThreads.size() == 1) {
						com.client.sdk.android.core.message.ConversationThread publicConversationThread = ConversationThreads.get(0).toAPI();
						notificationInfo.setPendingIntent(this.clientNotificationUI.getMessageNotificationIntent(publicConversationThread, context));
					}
					else {
						notificationInfo.setPendingIntent(this.clientNotificationUI.getGenericNotificationIntent(ClientNotificationType.Message, context));
					}
				}

				// The first message supplies the notification's title and text and its sender
				// supplies the avatar; a failed sender lookup leaves the avatar null.
				Contact sender = addMessage(notificationInfo, lastNonSilentMessages.get(0));
				String avatarAssetId = sender != null ? sender.getAvatarId() : null;

				for (int i = 1; i < lastNonSilentMessages.size(); i++) {
					Message message = lastNonSilentMessages.get(i);
					addMessage(notificationInfo, message);
				}

				// True lets the resize drop detail to fit the icon size; the posted id is this
				// type's ordinal.
				createNotification(notificationInfo, avatarAssetId,null, true);
			}
			else {
				removeNotifications(ClientNotificationType.Message);
			}
		}
		else {
			removeNotifications(ClientNotificationType.Message);
		}
	}


	public void messagesRead() {
		removeNotifications(ClientNotificationType.Message);
	}


	/**
	 * Posts one notification per message. Passing a null id makes createNotification pick a random
	 * id above the type ordinals, so several can be shown together.
	 */
	public void simpleMessageNotification(List<SimpleMessage> simpleMessages) {

		for (SimpleMessage simpleMessage : simpleMessages) {

			NotificationInfo notificationInfo = createNotificationInfo(ClientNotificationType.SimpleMessage);

			NotificationDetail notificationDetail = new NotificationDetail(simpleMessage.getSenderDisplayName(), simpleMessage.getBody());
			notificationInfo.addDetail(notificationDetail);

			if (clientNotificationUI != null) {
				notificationInfo.setPendingIntent(clientNotificationUI.getGenericNotificationIntent(ClientNotificationType.SimpleMessage, context));
			}

			createNotification(notificationInfo, null, null);
		}
	}


	/**
	 * Like simpleMessageNotification, but button data from the message becomes tap or action
	 * intents. A random id is chosen up front so the intents and the posted notification share it.
	 */
	public void interactiveSimpleMessageNotification(List<InteractiveSimpleMessage> interactiveSimpleMessages) {

		for (InteractiveSimpleMessage simpleMessage : interactiveSimpleMessages) {

			NotificationInfo notificationInfo = createNotificationInfo(ClientNotificationType.SimpleMessage);

			NotificationDetail notificationDetail = new NotificationDetail(simpleMessage.getSenderDisplayName(), simpleMessage.getBody());
			notificationInfo.addDetail(notificationDetail);

			List<InteractiveSimpleMessage.NotificationButtonData> notificationButtonDataList = simpleMessage.getNotificationButtonDataList();
			InteractiveSimpleMessage.NotificationButtonData firstButtonData = null, secondButtonData = null;

			boolean isSupportingActionButtons = false;
			// Notification action buttons need API 16 (Jelly Bean) or later.
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN){
				isSupportingActionButtons = true;
			}

			if(notificationButtonDataList != null) {
				// With two buttons on an older device only the second button is kept, and it
				// becomes the tap action through the one-button case below. Any list size other
				// than one or two leaves both slots null.
				if (notificationButtonDataList.size() == 2){
					if(isSupportingActionButtons) {
						firstButtonData = notificationButtonDataList.get(0);
						secondButtonData = notificationButtonDataList.get(1);
					}
					else{

						// The android versions below 4.1 doesn't offer the buttons, so we add just the last button.
						if(log.isDebugEnabled()) {
							log.warn("Warning: interactive Simple Push notification for Android version below 4.1 won't display buttons. Button B action set for notification.");
						}
						firstButtonData = notificationButtonDataList.get(1);
					}
				}else if(notificationButtonDataList.size() == 1) firstButtonData = notificationButtonDataList.get(0);
			}

			// Drawn before building intents because each intent carries this id and the
			// notification is posted under it.
			Integer notificationId = new Integer(new Random().nextInt(Integer.MAX_VALUE));

			if (clientNotificationUI != null) {

				// Reporting data passed along with the pending intents
				HashMap<String, String> reportingData = simpleMessage.getReportingDataMap();

				// No buttons: tapping opens with no extra data and is reported as Button1.
				if(firstButtonData == null && secondButtonData == null){
					reportingData.put("EXTRA_KEY_USER_ACTION", "Button1");
					notificationInfo.setPendingIntent(clientNotificationUI.getInteractiveNotificationIntent(context, InteractiveSimpleMessage.InteractionType.ACTION_OPEN, null,reportingData,simpleMessage.getContextItems(),notificationId));
				}
				else if(firstButtonData != null && secondButtonData == null){

					// One button: its interaction becomes the whole notification's tap intent,
					// reported as Dismissed for a dismiss action and Button1 otherwise.
					InteractiveSimpleMessage.InteractionType interactionType = firstButtonData.getInteractionType();

					if(InteractiveSimpleMessage.InteractionType.ACTION_DISMISS.equals(interactionType)){
						reportingData.put("EXTRA_KEY_USER_ACTION", "Dismissed");
					}
					else {
						reportingData.put("EXTRA_KEY_USER_ACTION", "Button1");
					}
					notificationInfo.setPendingIntent(clientNotificationUI.getInteractiveNotificationIntent(context,interactionType,firstButtonData.getData(),reportingData,simpleMessage.getContextItems(),notificationId));
				}
				else if(firstButtonData != null){

					//we set the first button and the pendingIntent to be sent when pressed
					InteractiveSimpleMessage.InteractionType interactionType = firstButtonData.getInteractionType();

					if(InteractiveSimpleMessage.InteractionType.ACTION_DISMISS.equals(interactionType)){
						reportingData.put("EXTRA_KEY_USER_ACTION", "Dismissed");
					}
					else {
						reportingData.put("EXTRA_KEY_USER_ACTION", "Button1");
					}
					firstButtonData.setPendingIntent(clientNotificationUI.getInteractiveNotificationIntent(context, interactionType, firstButtonData.getData(), reportingData, simpleMessage.getContextItems(), notificationId));
					notificationInfo.setFirstButtonData(firstButtonData);
				}

				if(secondButtonData != null){

					//we set the second button and the pendingIntent to be sent when pressed
					InteractiveSimpleMessage.InteractionType interactionType = secondButtonData.getInteractionType();

					if(InteractiveSimpleMessage.InteractionType.ACTION_DISMISS.equals(interactionType)){
						reportingData.put("EXTRA_KEY_USER_ACTION", "Dismissed");
					}
					else {
						reportingData.put("EXTRA_KEY_USER_ACTION", "Button1");
					}

					// The second button's intent is reported as Button2.
					reportingData.put("EXTRA_KEY_USER_ACTION", "Button2");
					secondButtonData.setPendingIntent(clientNotificationUI.getInteractiveNotificationIntent(context,secondButtonData.getInteractionType(),secondButtonData.getData(),reportingData,simpleMessage.getContextItems(),notificationId));
					notificationInfo.setSecondButtonData(secondButtonData);
				}
			}

			// Interactive messages never get a large icon, so this posts directly under the chosen
			// id.
			createNotification(notificationInfo, null, notificationId);
		}
	}

	/**
	 * With a non-empty asset id the asset is fetched at the loader's size and the loader posts
	 * with a null id, so the type ordinal is used; both callers pass null here. Otherwise it posts
	 * at once with the given id.
	 */
	private void createNotification(NotificationInfo notificationInfo, String largeIconAssetId, Integer notificationId,boolean allowLossOfDetails) {

		//TODO bad smell on large icon processing
		if (!TextUtils.isEmpty(largeIconAssetId)) {
			NotificationImageLoader imageLoadingListener = new NotificationImageLoader(context, notificationInfo,allowLossOfDetails);
			assetController.loadAsset(largeIconAssetId, imageLoadingListener, imageLoadingListener.getWidth(), imageLoadingListener.getHeight());
		}
		else {
			createNotification(notificationInfo, null, notificationId);
		}
	}

	/**
	 * Cancels the id used for type-keyed posts, which is the type's ordinal.
	 */
	private void removeNotifications(ClientNotificationType clientNotificationType) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(clientNotificationType.ordinal());
	}

	/**
	 * Requires at least one detail, because the first is read without a check; every caller adds
	 * one before posting. Auto-cancel removes the notification when tapped unless buttons turn it
	 * off below.
	 */
	private void createNotification(NotificationInfo notificationInfo, Bitmap largeIconBitmap, Integer notificationId) {

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setAutoCancel(true);

		//TODO bad smell using just 1st detail
		String title = notificationInfo.getDetails().get(0).getTitle();

		// The first detail gives the title, ticker and collapsed text; an empty title is left
		// unset.
		if (!TextUtils.isEmpty(title)) {
			builder.setContentTitle(title);
			builder.setTicker(title);
		}

		String message = notificationInfo.getDetails().get(0).getMessage();
		// Empty text is replaced by the placeholder before HTML parsing, so the collapsed view
		// always has text.
		builder.setContentText(Html.fromHtml(handleEmptyMessage(message)));

		if (largeIconBitmap != null) {
			builder.setLargeIcon(largeIconBitmap);
		}

		if (notificationInfo.getSmallIconId() > 0) {
			builder.setSmallIcon(notificationInfo.getSmallIconId());
		}

		if (notificationInfo.getSoundUri() != null) {
			builder.setSound(notificationInfo.getSoundUri());
		}

		if (configurationController.isNotificationVibrationOnSetting()) {
			builder.setVibrate(VIBRATE_PATTERN);
		}

		if (notificationInfo.getPendingIntent() != null) {
			builder.setContentIntent(notificationInfo.getPendingIntent());
		}

		// The badge number is the detail count, such as 3 for three unread conversations.
		builder.setNumber(notificationInfo.details.size());

		// Several details use the inbox style. The first line is the first detail's message and
		// later lines join title and message with ": ". For example ("Sender A", "Hi") gives
		// "Sender A: Hi", (null, "Hi") gives "Hi", and a detail with both empty adds no line.
		if (notificationInfo.details.size() > 1) {

			NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();

			if (!TextUtils.isEmpty(title)) {
				style.setBigContentTitle(title);
			}

			if (!TextUtils.isEmpty(message)) {
				style.addLine(Html.fromHtml(message));
			}

			// start at index 1 as the first notification details are already used as the title and message
			for (int i = 1; i < notificationInfo.details.size(); i++) {

				NotificationDetail notificationDetail = notificationInfo.details.get(i);

				if (notificationDetail != null) {

					StringBuilder buf = new StringBuilder();

					if (!TextUtils.isEmpty(notificationDetail.title)) {
						buf.append(notificationDetail.title);
					}

					if (!TextUtils.isEmpty(notificationDetail.message)) {
						if (buf.length() > 0) {
							buf.append(": ");
						}
						buf.append(notificationDetail.message);
					}

					if (buf.length() > 0) {
						style.addLine(Html.fromHtml(buf.toString()));
					}
				}
			}

			builder.setStyle(style);
		}
		else if (!TextUtils.isEmpty(message)) {

			// A single detail with text uses the big-text style. Action buttons are added only
			// here, so an interactive message with an empty body shows none.
			NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle().bigText(Html.fromHtml(handleEmptyMessage(message)));
			builder.setStyle(bigStyle);

			InteractiveSimpleMessage.NotificationButtonData b1 = notificationInfo.getFirstButtonData();
			InteractiveSimpleMessage.NotificationButtonData b2 = notificationInfo.getSecondButtonData();
			// Both buttons are needed; auto-cancel is turned off so the notification stays after a
			// button press.
			if(b1 != null && b2 != null) {
				builder.setAutoCancel(false);
				builder.addAction(android.R.color.transparent, b1.getName(), b1.getPendingIntent());
				builder.addAction(android.R.color.transparent, b2.getName(), b2.getPendingIntent());
			}
			builder.setTicker(title);

		}

		// Set category, priority and lockscreen visibility on notification
		if (ClientNotificationType.SimpleMessage.equals(notificationInfo.getType())){
			builder.setCategory("msg");
			builder.setPriority(Notification.PRIORITY_HIGH);
			builder.setVisibility(Notification.VISIBILITY_PUBLIC);
		}
		if (ClientNotificationType.Message.equals(notificationInfo.getType())){
			builder.setCategory("msg");
			builder.setPriority(Notification.PRIORITY_HIGH);
			builder.setVisibility(Notification.VISIBILITY_PRIVATE);
		}
		if (ClientNotificationType.RichMessage.equals(notificationInfo.getType())){
			builder.setCategory("promo");
			builder.setPriority(Notification.PRIORITY_HIGH);
			builder.setVisibility(Notification.VISIBILITY_PUBLIC);
		}
		if (ClientNotificationType.NewDevice.equals(notificationInfo.getType())){
			builder.setCategory("alarm");
			builder.setPriority(Notification.PRIORITY_HIGH);
			builder.setVisibility(Notification.VISIBILITY_PUBLIC);
		}

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		//As we can have multiple Simple Message for the same type of Notifications we need to handle a unique notification
		//especially when we use buttons.

		Notification notification = builder.build();
		// LED fields are set on the built Notification, so this must follow build(). Zero colour
		// ids from a missing UI skip it.
		if (notificationInfo.getLedColorId() > 0 && this.configurationController.isNotificationLedOnSetting()) {
			setLEDNotification(notification, notificationInfo.getLedColorId());
		}

		// A null id becomes the type ordinal, or for SimpleMessage offset + random in [0, MAX -
		// offset). With 4 types that yields ids from 4 to Integer.MAX_VALUE - 1, never equal to an
		// ordinal id.
		if(notificationId == null) {
			notificationId = notificationInfo.getType().ordinal();
			if (ClientNotificationType.SimpleMessage.equals(notificationInfo.getType())) {
				//We need to have SimpleMessage notifications unique and separated from the other system messages
				int offset = ClientNotificationType.values().length;
				notificationId = offset + new Random().nextInt(Integer.MAX_VALUE - offset);
			}
		}
		notificationManager.notify(notificationId,notification);
	}


	/**
	 * Used for both the collapsed text and the big-text body, so an empty body reads as
	 * "(Attachments)" in italics once the HTML is parsed.
	 */
	private String handleEmptyMessage(String message) {

		if (TextUtils.isEmpty(message)) {

			// Use placeholder text for an empty message, e.g. when there are only attachments
			message = "<i>(Attachments)</i>";
		}

		return message;
	}


	/**
	 * Resolves the colour resource to ARGB and sets the show-lights flag with the fixed blink
	 * timings. The deprecation suppression applies only to the local flag variable.
	 */
	private void setLEDNotification(Notification notification, int ledColorId) {

		notification.ledARGB = context.getResources().getColor(ledColorId);

		@SuppressWarnings("deprecation")
		int flagShowLights = Notification.FLAG_SHOW_LIGHTS;

		notification.flags |= flagShowLights;

		notification.ledOnMS = LED_ON_MS;
		notification.ledOffMS = LED_OFF_MS;
	}


	/**
	 * Adds one detail with the sender's display name as title. When the sender lookup fails, the
	 * error is reported and the title and returned contact are null.
	 */
	private Contact addMessage(NotificationInfo notificationInfo, Message message) {

		String title = null;
		Contact contact = null;

		try
		{
			contact = messageController.getSender(message);

			if (contact != null) {
				title = contact.getDisplayName();
			}
		}
		catch(DonkyException e)
		{
			DonkyController.getInstance().notifyErrorListeners(new OnError(e));
		}

		String messageBody = message.getBody();

		// The UI may supply text for an empty body, for example for attachment-only messages.
		if (TextUtils.isEmpty(messageBody) && clientNotificationUI != null) {
			// With no UI set, the empty body is left to the placeholder text.
			messageBody = clientNotificationUI.getMessageEmptyBody(message, context);
		}

		NotificationDetail notificationDetail = new NotificationDetail(title, messageBody);

		notificationInfo.addDetail(notificationDetail);

		// The caller uses the returned contact only for the first message, to pick the avatar.
		return contact;
	}


	/**
	 * Without a UI the icon and LED ids stay 0, which createNotification treats as unset. The
	 * ringtone comes from the configuration either way.
	 */
	private NotificationInfo createNotificationInfo(ClientNotificationType clientNotificationType) {

		int smallIconId = 0;
		int ledColorId = 0;

		if (clientNotificationUI != null) {
			smallIconId = clientNotificationUI.getNotificationIconId(clientNotificationType);
			ledColorId = clientNotificationUI.getNotificationLEDColorId(clientNotificationType);
		}

		Uri notificationRingTone = configurationController.getNotificationRingtoneUri();

		return new NotificationInfo(clientNotificationType, smallIconId, notificationRingTone, ledColorId);
	}


	/**
	 * Mutable per-post holder: details keep insertion order, and the first detail drives the title
	 * and text.
	 */
	private class NotificationInfo {

		private ClientNotificationType type;
		private int smallIconId;
		private Uri soundUri;
		private int ledColorId;

		private PendingIntent pendingIntent;


		private List<NotificationDetail> details;
		/**
		 * Two slots: index 0 for the first action button, index 1 for the second.
		 */
		private InteractiveSimpleMessage.NotificationButtonData[] buttonsData;


		public NotificationInfo(ClientNotificationType clientNotificationType, int smallIconId, Uri soundUri, int ledColorId) {

			this.type = clientNotificationType;
			this.smallIconId = smallIconId;
			this.soundUri = soundUri;
			this.ledColorId = ledColorId;

			this.details = new LinkedList<NotificationDetail>();
			this.buttonsData = new InteractiveSimpleMessage.NotificationButtonData[2];
		}

		public void addDetail(NotificationDetail notificationDetail) {
			this.details.add(notificationDetail);
		}


		public ClientNotificationType getType() {
			return type;
		}


		public int getSmallIconId() {
			return smallIconId;
		}


		public Uri getSoundUri() {
			return soundUri;
		}


		public int getLedColorId() {
			return ledColorId;
		}


		public List<NotificationDetail> getDetails() {
			return this.details;
		}


		public PendingIntent getPendingIntent() {
			return pendingIntent;
		}


		public void setPendingIntent(PendingIntent pendingIntent) {
			this.pendingIntent = pendingIntent;
		}

		public void setFirstButtonData(InteractiveSimpleMessage.NotificationButtonData buttonData){
			this.buttonsData[0] = buttonData;
		}

		public void setSecondButtonData(InteractiveSimpleMessage.NotificationButtonData buttonData){
			this.buttonsData[1] = buttonData;
		}

		public InteractiveSimpleMessage.NotificationButtonData getFirstButtonData(){
			return this.buttonsData[0];
		}

		public InteractiveSimpleMessage.NotificationButtonData getSecondButtonData(){
			return this.buttonsData[1];
		}
	}


	/**
	 * A title/message pair for one line; either part may be null or empty and is skipped when
	 * rendered.
	 */
	private class NotificationDetail {

		private String title;
		private String message;


		public NotificationDetail(String title, String message) {

			this.title = title;
			this.message = message;
		}


		public String getTitle() {
			return title;
		}


		public String getMessage() {
			return message;
		}
	}


	/**
	 * Finishes a deferred post once the large-icon asset has loaded or failed, keeping the
	 * NotificationInfo built by the caller.
	 */
	private class NotificationImageLoader implements AssetController.DonkyImageLoadingListener {

		private NotificationInfo notificationInfo;
		boolean allowLossOfDetails;

		int width;
		int height;


		/**
		 * Defaults to 64 dp square; on Honeycomb and later the platform's large-icon dimensions
		 * replace it.
		 */
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		protected NotificationImageLoader(Context context, NotificationInfo notificationInfo,boolean allowLossOfDetails) {

			this.notificationInfo = notificationInfo;
			this.allowLossOfDetails = allowLossOfDetails;

			Resources resources = context.getResources();
			width = ImageUtils.getPixelsFromDP(resources, 64);
			height = ImageUtils.getPixelsFromDP(resources, 64);

			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				width = (int) resources.getDimension(android.R.dimen.notification_large_icon_width);
				height = (int) resources.getDimension(android.R.dimen.notification_large_icon_height);
			}
		}


		public int getWidth() {
			return width;
		}


		public int getHeight() {
			return height;
		}


		/**
		 * Nothing to show while loading; the post waits for completion or failure.
		 */
		@Override
		public void onLoadingStarted(String assetId, View view) {
		}


		@Override
		public void onLoadingComplete(String assetId, View view, Bitmap loadedImage) {

			// Make sure that the bitmap meets the requirements for a notification image
			Bitmap bitmap = ImageUtils.resizeBitmap(loadedImage, width, height,allowLossOfDetails);

			createNotification(notificationInfo, bitmap, null);

		}

		@Override
		public void onLoadingFailed(String assetId, View view) {
			// On failure the notification is still posted without a large icon, under the type
			// ordinal.
			createNotification(notificationInfo, null, null);
		}
	}
}
