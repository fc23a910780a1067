package com.client.sdk.android.core;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.widget.ImageView;

import com.client.sdk.android.core.asset.Asset;
import com.client.sdk.android.core.asset.AssetController;
import com.client.sdk.android.core.common.AppUserDetails;
import com.client.sdk.android.core.common.ClientSettings;
import com.client.sdk.android.core.common.DeviceDetails;
import com.client.sdk.android.core.common.DonkyException;
import com.client.sdk.android.core.common.KeyValuePair;
import com.client.sdk.android.core.common.MessageCounts;
import com.client.sdk.android.core.common.NotificationSettings;
import com.client.sdk.android.core.common.OnError;
import com.client.sdk.android.core.common.OnErrorListener;
import com.client.sdk.android.core.common.TagOption;
import com.client.sdk.android.core.common.UserDetailsUpdate;
import com.client.sdk.android.core.common.ValidationFailure;
import com.client.sdk.android.core.contacts.AddContactException;
import com.client.sdk.android.core.contacts.Contact;
import com.client.sdk.android.core.contacts.ContactController;
import com.client.sdk.android.core.contacts.ContactCursorIterator;
import com.client.sdk.android.core.contacts.ContactListener;
import com.client.sdk.android.core.message.ChatMessageCursorIterator;
import com.client.sdk.android.core.message.ConversationCursorIterator;
import com.client.sdk.android.core.message.ConversationThread;
import com.client.sdk.android.core.message.ConversationThreadListener;
import com.client.sdk.android.core.message.ConversationThreadType;
import com.client.sdk.android.core.message.GroupMessageCursorIterator;
import com.client.sdk.android.core.message.MessageController;
import com.client.sdk.android.core.message.MessageListener;
import com.client.sdk.android.core.message.Participants;
import com.client.sdk.android.core.message.SimplePushListener;
import com.client.sdk.android.core.newdevices.NewDevice;
import com.client.sdk.android.core.newdevices.NewDeviceListener;
import com.client.sdk.android.core.newdevices.NewDevicesCursorIterator;
import com.client.sdk.android.core.notification.ClientNotificationUI;
import com.client.sdk.android.core.registration.LoginListener;
import com.client.sdk.android.core.registration.RegistrationController;
import com.client.sdk.android.core.registration.RegistrationListener;
import com.client.sdk.android.core.richmessage.RichMessage;
import com.client.sdk.android.core.richmessage.RichMessageController;
import com.client.sdk.android.core.richmessage.RichMessageCursorIterator;
import com.client.sdk.android.core.richmessage.RichMessageListener;
import com.client.sdk.android.internal.ContactControllerInternal;
import com.client.sdk.android.internal.DonkyController;
import com.client.sdk.android.internal.RichMessageControllerInternal;
import com.client.sdk.android.internal.configuration.ConfigurationControllerInternal;
import com.client.sdk.android.internal.database.ClientNotification;
import com.client.sdk.android.internal.message.MessageControllerInternal;
import com.client.sdk.android.internal.service.ServiceController;
import com.client.sdk.android.internal.utils.Listeners;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DonkyClient {

    /**
     * Keys and action used when errors are reported. The two map tags name the Intent extras read
     * by reportPushNotificationClicked.
     */
    public static final String KEY_ON_ERROR_STACK_TRACE = "ON_ERROR_STACK_TRACE";
    public static final String KEY_ON_ERROR_MESSAGE = "ON_ERROR_MESSAGE";
    public static final String reportingHashMapTag = "ReportingHashMap";
    public static final String contextItemsHashMapTag = "ContextItemsHashMap";
    public static final String ACTION_ON_ERROR = "com.client.sdk.android.core.ON_ERROR";
    /**
     * Regular expression matching the literal placeholder "{UrlToShare}" in the configured share
     * message.
     */
    private static final String shareTag = "[{]UrlToShare[}]";
    private final Logger log = LoggerFactory.getLogger(DonkyClient.class);
    private ConfigurationController configurationController;
    private RegistrationController registrationController;
    /**
     * Set while a delayed exchange request is pending; see
     * notifySDKModuleWantsToReRunNotificationExchange.
     */
    private AtomicBoolean sdkModuleNeedsReRunNotificationExchange = new AtomicBoolean(false);
    private Listeners<NotificationExchangeListener> notificationExchangeListeners = new Listeners<>();
    private Listeners<NotificationExchangeListener> notificationExchangeNonUIListeners = new Listeners<>();
    private Listeners<NewDeviceListener> newDeviceListeners = new Listeners<>();
    /**
     * True from the start of a UI-started exchange until its completion is reported.
     */
    private boolean notificationExchangeFromUIRunning;

    /**
     * This constructor should NOT be used. Call only the {@link DonkyClient#initialise(Application, ClientNotificationUI, boolean)} and
     * {@link DonkyClient#getInstance(GetDonky)} static methods to get an instance of the {@link DonkyClient} object.
     *
     * @see DonkyClient#initialise(Application, ClientNotificationUI, boolean)
     * @see DonkyClient#getInstance(GetDonky)
     */
    protected DonkyClient() {
    }

    /**
     * Initialise the Donky Network SDK<br>
     * <br>
     * Note: make sure to call this method in the 'onCreate()' method of the Application object, rather than in your launch Activity.<br>
     * <br>
     * Any error raised while initialising is passed to the registered error listeners.
     * @param application       the Application object
     * @param clientMessageUI   The UI for receiving presented notifications
     * @param shouldAutoLogin   whether the SDK should log in automatically
     */
    public static void initialise(Application application, ClientNotificationUI clientMessageUI, boolean shouldAutoLogin) {
        try {
            DonkyController.initialise(application, clientMessageUI, shouldAutoLogin);
        } catch (Throwable t) {
            // An initialisation failure is not thrown to the app; it goes only to the registered
            // error listeners.
            DonkyController.getInstance().notifyErrorListeners(new OnError(t));
        }
    }

    /**
     * use {@link #initialise(Application, ClientNotificationUI, boolean)} instead.<br>
     * Calling this method is the same as passing 'false' for shouldAutoLogin.
     * @param application
     * @param clientMessageUI
     */
    @Deprecated
    public static void initialise(Application application, ClientNotificationUI clientMessageUI) {
        try {
            initialise(application, clientMessageUI, false);
        } catch (Throwable t) {
            DonkyController.getInstance().notifyErrorListeners(new OnError(t));
        }
    }

	/**
	 * Get the DonkyClient instance through the given {@link GetDonky} callback.
	 */
    public static void getInstance(GetDonky getDonkyClientInterface) {
        try {
            DonkyController.getInstance(getDonkyClientInterface);
        } catch (Throwable t) {
            DonkyController.getInstance().notifyErrorListeners(new OnError(t));
        }
    }

    /**
     * Get the DonkyClient instance.
     * @return the {@link DonkyClient}
     */
    public static DonkyClient getInstance() {
        // Not wrapped in try/catch: a failure to reach the controller is thrown straight to the
        // caller.
        return DonkyController.getInstance().getDonkyClient();
    }

    /**
     * Subscribe a {@link DonkyModule} to receive specific types of notification from the Donky backend. <br>
     * <br>
     * subscribeForServerNotifications() and unsubscribeFromServerNotifications() for use by modules only. This allows the handling of server notifications by a server module or a new module outside the libDonkyCore. It does not deal with receiving app generated Donky Core events whics would be done by subscribeForDonkyEvents()
     * @param donkyModule  the target module
     * @param notificationTypes  list of notification types to receive
     */
    public void subscribeModuleForServerNotifications(DonkyModule donkyModule, List<String> notificationTypes) {
        try {
            configurationController.subscribeForServerNotifications(donkyModule, notificationTypes);
        } catch (Throwable t) {
            DonkyController.getInstance().notifyErrorListeners(new OnError(t));
        }
    }

    /**
     * Unsubscribe a module from receiving specific types of notification from the Donky backend.
     * @param donkyModule  the target module
     * @param notificationTypes  list of notification types to stop receiving
     */
    public void unsubscribeModuleFromServerNotifications(DonkyModule donkyModule, List<String> notificationTypes) {
        try {
            configurationController.unsubscribeFromServerNotifications(donkyModule, notificationTypes);
        } catch (Throwable t) {
            DonkyController.getInstance().notifyErrorListeners(new OnError(t));
        }
    }

    /**
     * see {@link #subscribeModuleForServerNotifications(DonkyModule, List)}
     *
     * @param donkyModule  the target module
     * @param donkyEventTypes  list of event types to receive
     */
    public void subscribeModuleForDonkyEvents(DonkyModule donkyModule, List<String> donkyEventTypes) {
        try {
            configurationController.subscribeForDonkyEvents(donkyModule, donkyEventTypes);
        } catch (Throwable t) {
            DonkyController.getInstance().notifyErrorListeners(new OnError(t));
        }
    }

    /**
     * see {@link #unsubscribeModuleFromServerNotifications(DonkyModule, List)}
     *
     * @param donkyModule  the target module
     * @param notificationTypes  list of event types to stop receiving
     */
    public void unsubscribeModuleFromDonkyEvents(DonkyModule donkyModule, List<String> notificationTypes) {
        try {
            configurationController.unsubscribeFromDonkyEvents(donkyModule, notificationTypes);
        } catch (Throwable t) {
            DonkyController.getInstance().notifyErrorListeners(new OnError(t));
        }
    }

    /**
     * Register for errors reported by the SDK.
     * @param onErrorListener the {@link OnErrorListener}
     */
    public void registerForErrors(OnErrorListener onErrorListener) {
        DonkyController.getInstance().registerForErrors(onErrorListener);
    }

	/**
	 * Deregister from getting errors
     * @param onErrorListener the {@link OnErrorListener}
	 */
    public void unregisterForErrors(OnErrorListener onErrorListener) {
        DonkyController.getInstance().unregisterForErrors(onErrorListener);
    }

    /**
     * Called by modules to request a notification exchange.
     * After a 3 second delay a notification exchange is run if there are client notifications waiting to be exchanged.
     * <br><br>
     * Calls made while a request is already pending are ignored.
     */
    public void notifySDKModuleWantsToReRunNotificationExchange() {
        try {
            // The flag collapses repeated requests: while one delayed run is pending, later calls
            // only log. It is cleared after the run, even when nothing was waiting.
            if (!sdkModuleNeedsReRunNotificationExchange.get()) {
                sdkModuleNeedsReRunNotificationExchange.set(true);
                // A Handler built with no arguments binds to the calling thread's Looper, so this
                // method must be called from a thread that has one, usually the main thread.
                // Otherwise construction throws, the error goes to the error listeners and the
                // flag stays set.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        log.info("notifySDKModuleWantsToReRunNotificationExchange : run new");
                        List<ClientNotification> notifications = DonkyController.getInstance().getConfigurationController().getClientNotificationsForExchange();
                        // A null or empty list means nothing is waiting to be sent, so no exchange
                        // is started.
                        if (notifications != null && !notifications.isEmpty()) {
                            runNotificationExchange(false, null);
                        }
                        sdkModuleNeedsReRunNotificationExchange.set(false);
                    }
                }, 1000* 3);
            } else {
                log.info("notifySDKModuleWantsToReRunNotificationExchange : don't run new");
            }
        } catch (Throwable t) {
            DonkyController.getInstance().notifyErrorListeners(new OnError(t));
        }
    }

    /**
     * Add a contact<br>
     * <br>
     * Errors are passed to the registered error listeners.
     * @param extUserId The external user Id of the contact to add
     * @throws DonkyException
     * @throws AddContactException
     */
    public void addContact( String extUserId) throws DonkyException, AddContactException {
        try {
            getContactController().addContact(extUserId);
        } catch (Throwable t) {
            DonkyController.getInstance().notifyErrorListeners(new OnError(t));
        }
    }

    /**
     * Add a list of contacts to group chat
     * @param externalUserIds The list of external user Ids to add
     * @param groupId the groupId
     * @throws DonkyException
     */
    public void addToGroup(List<String> externalUserIds, String groupId, ServiceController.AddToGroupListener listener) throws DonkyException {
        try {
            MessageController messageController = getMessageController();
            ConversationThread thread = messageController.getConversation(groupId);
            List<Contact> contacts = getContactController().getContacts(externalUserIds);
            messageController.addToGroup(thread, contacts, listener);
        } catch (Throwable t) {
            DonkyController.getInstance().notifyErrorListeners(new OnError(t));
        }
    }

    /**
     * Create a new ChatConversation group
     * <br>
     * The list of external users is converted to contacts and added to a new Group Chat. A conversation thread is created for these contacts
     * @param externalUserIds the external user Ids
     * @return the new conversation thread
     */
    public ConversationThread createGroupChat(List<String> externalUserIds) throws DonkyException {
        ConversationThread conversationThread = null;
        try {
            List<Contact> contacts = getContactController().getContacts(externalUserIds);
            conversationThread = getMessageController().createNewConversationThread(ConversationThreadType.Group, contacts, null, null);
        } catch (DonkyException exception) {
            DonkyController.getInstance().notifyErrorListeners(new OnError(exception));
            throw exception;
        } catch (Throwable t) {
            DonkyController.getInstance().notifyErrorListeners(new OnError(t));
        }
        return conversationThread;
    }

    /**
     * Create a new ChatConversation with a single contact
     * <br>
     * An external user Ids is converted to contacts and added to a new Single Chat. A conversation thread is created for the contact
     * @param externalUserId the external user Id
     * @return the new conversation thread
     */
    public ConversationThread createSingleChat(String externalUserId) throws DonkyException {
        ConversationThread conversationThread = null;
        try {
            // The single Id is wrapped in a one-element list so the same contact lookup as for
            // group chat can be used.
            List<String> userIds = new ArrayList<>(1);
            userIds.add(externalUserId);
            List<Contact> contacts = getContactController().getContacts(userIds);
            conversationThread = getMessageController().createNewConversationThread(ConversationThreadType.Single, contacts, null, null);
        } catch (DonkyException exception) {
            DonkyController.getInstance().notifyErrorListeners(new OnError(exception));
            throw exception;
        } catch (Throwable t) {
            DonkyController.getInstance().notifyErrorListeners(new OnError(t));
        }
        return conversationThread;
    }

    /**
     * Deletes a Rich Message
     * @param richMessageId the RichMessage to remove
     */
    public void deleteRichMessage(String richMessageId) throws DonkyException {
        try {
            RichMessage richMessage = getRichMessageController().getRichMessage(richMessageId);
            getRichMessageController().deleteRichMessage(richMessage);
        } catch (DonkyException exception) {
            DonkyController.getInstance().notifyErrorListeners(new OnError(exception));
            throw exception;
        } catch (Throwable t) {
            DonkyController.getInstance().notifyErrorListeners(new OnError(t));
        }
    }

    /**Deletes a Conversation and all ChatMessages that belong to it. A conversation is defined as a collection of chat messages and where the conversation is an individual or group chat session.
     * @param conversationId the conversationId
     */
    public void deleteConversation(String conversationId) throws DonkyException {
        try {
            getMessageController().deleteConversation(conversationId, true);
        } catch (DonkyException exception) {
            DonkyController.getInstance().notifyErrorListeners(new OnError(exception));
            throw exception;
        } catch (Throwable t) {
            DonkyController.getInstance().notifyErrorListeners(new OnError(t));
        }
    }

    /**Return a filtered ConversationCursorIterator for display.
     * @param filterText the filter text
     * @return a filtered ConversationCursorIterator
     */
    public ConversationCursorIterator filterChatConversations(String filterText) throws DonkyException {
        ConversationCursorIterator conversationCursorIterator = null;
        try {
            conversationCursorIterator = getMessageController().getConversationsForDisplay(filterText);
        } catch (DonkyException exception) {
            DonkyController.getInstance().notifyErrorListeners(new OnError(exception));
            throw exception;
        } catch (Throwable t) {
            DonkyController.getInstance().notifyErrorListeners(new OnError(t));
        }
        return conversationCursorIterator;
    }

    /**Return a filtered RichMessageCursorIterator for display.
     * @param filterText the filter text
     * @return a filtered RichMessageCursorIterator
     */
    public RichMessageCursorIterator filterRichMessages(String filterText) throws DonkyException {
        RichMessageCursorIterator richMessageCursorIterator = null;
        try {
            richMessageCursorIterator = getRichMessageController().getRichMessagesForDisplay(filterText);
        } catch (DonkyException exception) {
            DonkyController.getInstance().notifyErrorListeners(new OnError(exception));
            throw exception;
        } catch (Throwable t) {
            DonkyController.getInstance().notifyErrorListeners(new OnError(t));
        }
        return richMessageCursorIterator;
    }

    /**Return a filtered ContactCursorIterator for display.
     * @param filterText the filter text
     * @return a filtered ContactCursorIterator
     */
    public ContactCursorIterator filterContacts(String filterText) throws DonkyException {
        ContactCursorIterator contactCursorIterator = null;
	    try {
	        contactCursorIterator = getContactController().getContactsForDisplay(filterText, false, null, null, false, false);
	    } catch (DonkyException exception) {
	        DonkyController.getInstance().notifyErrorListeners(new OnError(exception));
	        throw exception;
	    } catch (Throwable t) {
	        DonkyController.getInstance().notifyErrorListeners(new OnError(t));
	    }
	    return contactCursorIterator;
	}

    /**
	 * Find contacts by phone numbers and/or email addresses.
	 * @param phoneNumbers phone numbers to find
	 * @param emailAddresses email addresses to find
	 */
	public void findContacts(List<String> phoneNumbers, List<String> emailAddresses) throws DonkyException {
        try {
            getContactController().findContacts(phoneNumbers, emailAddresses);
        } catch (DonkyException exception) {
            DonkyController.getInstance().notifyErrorListeners(new OnError(exception));
            throw exception;
        } catch (Throwable t) {
            DonkyController.getInstance().notifyErrorListeners(new OnError(t));
        }
	}

	public void forwardMessage(String mesageId, List<String> externalUserIds, String forwardComment, RichMessageController.ForwardRichMessageListener listener) throws DonkyException {
        try {
            RichMessage richMessage = getRichMessageController().getRichMessage(mesageId);
            List<Contact> contacts = getContactController().getContacts(externalUserIds);
            getRichMessageController().forward(richMessage, contacts, forwardComment, listener);
        } catch (DonkyException exception) {
            DonkyController.getInstance().notifyErrorListeners(new OnError(exception));
            throw exception;
        } catch (Throwable t) {
            DonkyController.getInstance().notifyErrorListeners(new OnError(t));
        }
    }

	/**
	 * Details about the current user.
	 *
	 * The status is NotRegistered and the user is null when the user isn't registered.
	 */
    public AppUserDetails getAppUserDetails() {
        AppUserDetails userDetails = null;
		try {
			AppUserDetails.Status registrationStatus = AppUserDetails.Status.NotRegistered;
			User user = null;

			// An unregistered user gives status NotRegistered with a null user. Null is returned
			// only when an error was reported.
			if (getRegistrationController().isRegistered()) {
				registrationStatus = AppUserDetails.Status.Success;
			    user = getConfigurationController().getUser();
			}

			userDetails = new AppUserDetails(registrationStatus, user);
        } catch (Throwable t) {
            DonkyController.getInstance().notifyErrorListeners(new OnError(t));
		}
		return userDetails;
	}

    /**
     * Get Donky Details
     * @return the {@link DeviceDetails}
     */
    public DeviceDetails getDeviceDetails() {
        DeviceDetails deviceDetails = null;
        try {
            String deviceId = DonkyController.getInstance().getConfigurationController().getDeviceId();
            String operatingSystem = "Android";
            String operationSystemVersion = getOSVersion();
            String deviceModel = getDeviceModel();
            String donkyVersion = DonkyController.getInstance().getConfigurationController().getClientVersion();
            deviceDetails = new DeviceDetails(deviceId, operatingSystem, operationSystemVersion, deviceModel, donkyVersion);
        } catch (Throwable t) {
            DonkyController.getInstance().notifyErrorListeners(new OnError(t));
        }
        return deviceDetails;
    }

    private String getDeviceModel() {
        String deviceModel = null;
        try {
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            deviceModel = model;
            // Drops a leading manufacturer name from the model, e.g. manufacturer "Maker" with
            // model "Maker X1" gives "X1". replaceFirst reads the manufacturer as a regular
            // expression. A model that does not start with the manufacturer is returned unchanged.
            if (model != null && model.startsWith(manufacturer)) {
                deviceModel = model.replaceFirst(manufacturer, "").trim();
            }
        } catch (Throwable t) {
            DonkyController.getInstance().notifyErrorListeners(new OnError(t));
            // Null is returned when the device build fields cannot be read; the error has already
            // been reported.
            deviceModel = null;
        }
        return deviceModel;
    }

    private String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Loads the asset with the assetId into the image view.
     * @param assetId the assetId
     * @param imageView the imageView
     * @param errorImageId the image resource shown if loading fails
     */
    public void getAttachment(String assetId, ImageView imageView, int errorImageId) {
        try {
            getAssetController().loadAsset(assetId, imageView, errorImageId);
        } catch (Throwable t) {
            DonkyController.getInstance().notifyErrorListeners(new OnError(t));
        }
    }

    /**
	 * Returns a cursor of all conversations the user is in
     * @return a cursor of all conversations the user is in
	 */
    public ConversationCursorIterator getAllConversations() throws DonkyException {
        ConversationCursorIterator conversationCursorIterator = null;
        try {
            conversationCursorIterator = getMessageController().getConversationsForDisplay(null);
        } catch (Throwable t) {
            DonkyController.getInstance().notifyErrorListeners(new OnError(t));
        }
        return conversationCursorIterator;
    }

    /**
     * Get the listeners that are notified of new device registrations
     * @return the newDeviceListeners
     */
    public Listeners<NewDeviceListener> getNewDeviceListeners() {
        return newDeviceListeners;
    }

    /**
     * Add a listener for new device registrations.
     * @param newDeviceListener the {@link NewDeviceListener}
     */
    public void addNewDeviceRegistartionListener(NewDeviceListener newDeviceListener) {
        newDeviceListeners.add(newDeviceListener);
    }

    /**
     *
     * @param newDeviceListener the {@link NewDeviceListener} to remove
     */
    public void  removeNewDeviceRegistartionListener(NewDeviceListener newDeviceListener) {
        newDeviceListeners.remove(newDeviceListener);
    }

	/**
	 * Returns a cursor of all Rich Messages
     * @return a cursor of all Rich Messages
	 */
    public RichMessageCursorIterator getAllRichMessages() throws DonkyException {
        RichMessageCursorIterator richMessageCursorIterator = null;
	    try {
	        richMessageCursorIterator = getRichMessageController().getRichMessagesForDisplay(null);
	    } catch (DonkyException exception) {
	        DonkyController.getInstance().notifyErrorListeners(new OnError(exception));
	        throw exception;
	    } catch (Throwable t) {
	        DonkyController.getInstance().notifyErrorListeners(new OnError(t));
	    }
	    return richMessageCursorIterator;
	}

	/**
	 * Returns an iterator of all chat messages in the conversation, or returns null for non {@link ConversationThreadType#Single}.
	 * @param id The id of the {@link ConversationThread}
     * @return iterator of chat messages
	 */
    public ChatMessageCursorIterator getChatMessagesForConversation(String id) throws DonkyException {
        ChatMessageCursorIterator chatMessageCursorIterator = null;
	    try {
	        ConversationThread conversationThread = getMessageController().getConversation(id);
	        // Returns null when no conversation has this id or when it is not a Single chat.
	        if (conversationThread != null && ConversationThreadType.Single.equals(conversationThread.getType())) {
	            chatMessageCursorIterator = getMessageController().getChatMessages(conversationThread);
	        }
	    } catch (DonkyException exception) {
	        DonkyController.getInstance().notifyErrorListeners(new OnError(exception));
	        throw exception;
	    } catch (Throwable t) {
	        DonkyController.getInstance().notifyErrorListeners(new OnError(t));
	    }
	    return chatMessageCursorIterator;
	}

	/**
	 * Returns an iterator of all group messages in the conversation, or returns null for non {@link ConversationThreadType#Group}.
	 * @param id The id of the {@link ConversationThread}
     * @return an iterator of all group messages in the conversation
	 */
    public GroupMessageCursorIterator getGroupMessagesForConversation(String id) throws DonkyException {
        GroupMessageCursorIterator groupMessageCursorIterator = null;
        try {
            ConversationThread conversationThread = getMessageController().getConversation(id);
		    // Returns null when no conversation has this id or when it is not a Group chat.
		    if (conversationThread != null && ConversationThreadType.Group.equals(conversationThread.getType())) {
		        groupMessageCursorIterator = getMessageController().getGroupMessages(conversationThread);
		    }
	    } catch (DonkyException exception) {
	        DonkyController.getInstance().notifyErrorListeners(new OnError(exception));
	        throw exception;
	    } catch (Throwable t) {
	        DonkyController.getInstance().notifyErrorListeners(new OnError(t));
	    }
	    return groupMessageCursorIterator;
	}

	/**
		 * Returns an object containing the RichMessage and conversation counts and the unread counts.
	     * @return the {@link MessageCounts}
		 */
    public MessageCounts getMessageCounts() throws DonkyException {
        MessageCounts messageCounts = null;
	    try {
			RichMessageController richMessageController = getRichMessageController();
			MessageController messageController = getMessageController();
			long numberOfRichMessages = richMessageController.getMessageCount();
			long numberOfRichMessagesUnread = richMessageController.getUnreadMessageCount();
			long numberOfConversations = messageController.getConversationCount();
			long numberOfConversationsUnread = messageController.getUnreadConversationCount();

			messageCounts = new MessageCounts(numberOfRichMessages, numberOfRichMessagesUnread, numberOfConversations, numberOfConversationsUnread);
	    } catch (DonkyException exception) {
	        DonkyController.getInstance().notifyErrorListeners(new OnError(exception));
	        throw exception;
	    } catch (Throwable t) {
	        DonkyController.getInstance().notifyErrorListeners(new OnError(t));
	    }
	    return messageCounts;
	}

	/**
	 * Returns unread Rich messages counts.
     * @return the number of unread Rich messages.
	 * @throws DonkyException
	 */
    public long getUnreadRichMessagesCount() throws DonkyException {
        // Stays 0 when a non-Donky error was reported, so 0 does not always mean no unread
        // messages.
        long unreadRichMessages = 0;
        try {
            unreadRichMessages = getRichMessageController().getUnreadMessageCount();
        } catch (DonkyException exception) {
            DonkyController.getInstance().notifyErrorListeners(new OnError(exception));
            throw exception;
        } catch (Throwable t) {
            DonkyController.getInstance().notifyErrorListeners(new OnError(t));
        }
        return unreadRichMessages;
    }

    /**
     * Returns unread Conversation messages counts.
     * @return the number of unread Conversation messages.
     * @throws DonkyException
     */
    public long getUnreadConversationsMessagesCount() throws DonkyException {
        long unreadConversationMessages = 0;
        try {
            unreadConversationMessages = getMessageController().getUnreadConversationCount();
        } catch (DonkyException exception) {
            DonkyController.getInstance().notifyErrorListeners(new OnError(exception));
            throw exception;
        } catch (Throwable t) {
            DonkyController.getInstance().notifyErrorListeners(new OnError(t));
        }
        return unreadConversationMessages;
    }

	/**
	 * Get the current notification settings.
     * @return the {@link NotificationSettings}
	 */
    public NotificationSettings getNotificationSettings() {
        NotificationSettings notificationSettings = null;
        try {
            ConfigurationController configurationController = getConfigurationController();
            Uri ringtoneUri = configurationController.getNotificationRingtoneUri();
            String ringtoneName = configurationController.getNotificationRingtoneName();
            boolean vibrateOnNotify = configurationController.isAllowNotificationVibrations();
            boolean flashLedOnNotify = configurationController.isAllowNotificationLed();
            notificationSettings = new NotificationSettings(ringtoneUri, ringtoneName, vibrateOnNotify, flashLedOnNotify);
        } catch (Throwable t) {
            DonkyController.getInstance().notifyErrorListeners(new OnError(t));
        }
        return notificationSettings;
	}

    /**
     * Get Donky getTagsList
     * @param listener the {@link ConfigurationController.GetTagListener}
     */
    public void getTags(ConfigurationController.GetTagListener listener) throws DonkyException {
        try {
            getConfigurationController().getTagsList(listener);
        } catch (DonkyException exception) {
            DonkyController.getInstance().notifyErrorListeners(new OnError(exception));
            throw exception;
        } catch (Throwable t) {
            DonkyController.getInstance().notifyErrorListeners(new OnError(t));
        }
    }

    /**
	 * Check to see if the Donky Client user is logged in or not
     * @return true of false
	 */
	public boolean isLoggedIn() {
		return getRegistrationController().isLoggedIn();
	}

    /**
     * Check to see if the Donky Client user is registered or not
     *
     * @return true of false
     */
    public boolean isRegistered() {
        return getRegistrationController().isRegistered();
    }

    /**
     * Leave a group
     * <br>
     * The current user is removed as a participant of the group
     * @param conversationId the conversationId
     */
    public void leaveGroup(String conversationId) throws DonkyException {
        try {
            MessageController messageController = getMessageController();
            ConversationThread conversationThread = messageController.getConversation(conversationId);
            messageController.removeFromGroup(conversationThread);
        } catch (DonkyException exception) {
            DonkyController.getInstance().notifyErrorListeners(new OnError(exception));
            throw exception;
        } catch (Throwable t) {
            DonkyController.getInstance().notifyErrorListeners(new OnError(t));
        }
    }

	/**
	 * Login a (registered) user to Donky.<br>
	 * <br>
	 * The {@link LoginListener} should be registered with {@link #addLoginListener(LoginListener)} to be able to respond to the Donky Mobile Backend response.
     * @return true if a login was started, false if the user isn't registered
	 */
    public boolean login() {
        try {
			RegistrationController registrationController = getRegistrationController();
			// Returns false when the user is not registered or when starting the login failed.
			// True means only that a login was requested; the result reaches LoginListeners.
			if (registrationController.isRegistered()) {
				registrationController.login(null, true);
				return true;
			}
	    } catch (Throwable t) {
	        DonkyController.getInstance().notifyErrorListeners(new OnError(t));
	    }
	    return false;
	}

	/**
	 * <b>PUBLIC API METHOD</b><br>
	 * Register a user with the Donky Mobile Backend.<br>
	 * <br>
	 * Registered the {@link RegistrationListener} with {@link #addRegistrationListener(RegistrationListener)} to be able to respond to the Donky Mobile Backend response.
	 * <br><br>
	 * @param externalUserId <b>Must be a unique system identifier for this user.</b>
     * @param additionalProperties additional properties of the user, later updates are done by updateAdditionalProperties
     * @throws DonkyException if an error occurs when registering.
	 */
    public void register(String externalUserId, String displayName, String countryCode, String emailAddress,
			String phoneNumber, List<KeyValuePair> additionalProperties) throws DonkyException {
        try {
			User user = new User();
            user.setExternalId(externalUserId);
			user.setDisplayName(displayName);
            user.setCountryCode(countryCode);
            user.setEmail(emailAddress);
            user.setMobilePhone(phoneNumber);

			// A null list means no additional properties; each pair is added in list order.
			if (additionalProperties != null) {
				for (KeyValuePair additionalProperty : additionalProperties) {
					user.addAdditionalProperty(additionalProperty.getKey(), additionalProperty.getValue());
				}
			}

			getRegistrationController().register(user);
        } catch (DonkyException exception) {
            DonkyController.getInstance().notifyErrorListeners(new OnError(exception));
            throw exception;
        } catch (Throwable t) {
            DonkyController.getInstance().notifyErrorListeners(new OnError(t));
        }
	}

    /**
     * Update the user's additional properties.
     * @param additionalProperties replaces existing
     * @param listener the listener
     */
    public void updateAdditionalProperties(List<KeyValuePair> additionalProperties, ServiceController.DonkyServiceListener listener) throws DonkyException {
        try {
            DonkyController.checkSDKState();
            getConfigurationController().updateAdditionalProperties(additionalProperties, listener);
        } catch (DonkyException ex) {
            // Errors never leave this method. The listener, when given, and the error listeners
            // both receive them.
            if (listener != null) {
                listener.error(ex);
            }
            DonkyController.getInstance().notifyErrorListeners(new OnError(ex));
        } catch (Exception ex) {
            // A non-Donky exception is wrapped with its cause kept, so the listener always
            // receives a DonkyException.
            DonkyException donkyException = new DonkyException(ex.getLocalizedMessage());
            donkyException.initCause(ex);
            if (listener != null) {
                listener.error(donkyException);
            }
            DonkyController.getInstance().notifyErrorListeners(new OnError(ex));
        }
    }

	/**
	 * <b>PUBLIC API METHOD</b><br>
     * Update the user's phone number and/or email address and/or countryCode.<br>
	 * <br>
     * Errors are passed to the listener.
     *
	 * @param countryCode the country code
     * @param emailAddress the email address
     * @param phoneNumber the phone number
	 */
    public void updateUserDetails(String countryCode, String emailAddress, String phoneNumber, ServiceController.DonkyServiceListener listener) throws DonkyException {
		try {
            // The adapter forwards every outcome to the caller's listener and tolerates a null
            // listener.
            getConfigurationController().updateUserDetails(countryCode, emailAddress, phoneNumber, new UpdateUserDetailsListener() {

                @Override
                public void serviceError(List<ValidationFailure> validationFailures) {
                    if (listener != null) {
                        listener.serviceError(validationFailures);
                    }
                }

                @Override
                public void error(DonkyException donkyException) {
                    if (listener != null) {
                        listener.error(donkyException);
                    }
                }

                @Override
                public void success() {
                    if (listener != null) {
                        listener.success();
                    }
                }
            });
        } catch (DonkyException ex) {
            if (listener != null) {
                listener.error(ex);
            }
            DonkyController.getInstance().notifyErrorListeners(new OnError(ex));
        } catch (Exception ex){
            DonkyException donkyException = new DonkyException(ex.getLocalizedMessage());
            donkyException.initCause(ex);
            if (listener != null) {
                listener.error(donkyException);
            }
            DonkyController.getInstance().notifyErrorListeners(new OnError(ex));
		}
	}

    /**
     * <b>PUBLIC API METHOD</b><br>
     * Update user details.<br>
     * <br>
     *
     * @param userDetailsUpdate the {@link UserDetailsUpdate} containing the fields to update.
     * @param listener the {@link ServiceController.DonkyServiceListener}
     */
    public void updateUserDetails(UserDetailsUpdate userDetailsUpdate, ServiceController.DonkyServiceListener listener) {
        try {
            DonkyController.checkSDKState();
            getConfigurationController().updateUserDetails(userDetailsUpdate, listener);
        } catch (DonkyException ex) {
            if (listener != null)
                listener.error(ex);
            DonkyController.getInstance().notifyErrorListeners(new OnError(ex));
        } catch (Exception e) {
                DonkyException donkyException = new DonkyException(e.getLocalizedMessage());
                donkyException.initCause(e);
            if (listener != null) {
                listener.error(donkyException);
            }
            DonkyController.getInstance().notifyErrorListeners(new OnError(donkyException));
        }
    }

	/**
	 * External User Id update.
     *
     * @param newExternalUserId the new external User Id
	 */
    public void updateExternalUserId(String newExternalUserId, ServiceController.DonkyServiceListener listener) {
        DonkyController.getInstance().getServiceController().updateExternalUserId(newExternalUserId, listener);
    }

	/**
	 * <b>PUBLIC API METHOD</b><br>
	 * Attempts to update a current registered users phone number and/or email address and/or countryCode.
     *
	 * @param countryCode the country code
     * @param emailAddress the email address
     * @param phoneNumber the phone number
	 * @throws DonkyException if there are any issues with the Donky SDK state
	 */
    public void updateUserDetails(String countryCode, String emailAddress, String phoneNumber) throws DonkyException {
		try {
			DonkyController.checkSDKState();
            getConfigurationController().updateUserDetails(countryCode, emailAddress, phoneNumber);
        } catch (DonkyException ex) {
            DonkyController.getInstance().notifyErrorListeners(new OnError(ex));
            throw ex;
        } catch (Throwable t) {
            DonkyController.getInstance().notifyErrorListeners(new OnError(t));
		}
	}

	/**
	 * Adds a {@link UpdateUserDetailsListener} callback to notify observers of user details updates.
     * @param updateUserDetailsListener the {@link UpdateUserDetailsListener}
	 */
	public void addUpdateUserDetailsListener(UpdateUserDetailsListener updateUserDetailsListener) {
		getConfigurationController().addUpdateUserDetailsListener(updateUserDetailsListener);
	}

    /**
     * Removes a previously added {@link UpdateUserDetailsListener}
     * @param updateUserDetailsListener the {@link UpdateUserDetailsListener}
     */
    public void removeUpdateUserDetailsListener(UpdateUserDetailsListener updateUserDetailsListener) {
        getConfigurationController().removeUpdateUserDetailsListener(updateUserDetailsListener);
    }

	/**
	 * Indicate if a registration attempt to the Donky Mobile Backend is currently under way.
     * @return true of false
	 */
    public boolean isRegistering() {
        return getRegistrationController().isRegistering();
    }

	/**
	 * Indicate if a login attempt to the Donky Mobile Backend is currently under way.
     * @return true of false
	 */
	public boolean isLoggingIn() {
		return getRegistrationController().isLoggingIn();
	}

	/**
	 * Send a new chat message to an existing {@link ConversationThread}.
     * @param conversationId the conversationId
     * @param text the text message
	 * @param attachment assets to send with the message
	 */
    public void sendMessage(String conversationId, String text, List<Asset> attachment) throws DonkyException {
        try {

			MessageController messageController = getMessageController();
            ConversationThread conversationThread = messageController.getConversation(conversationId);
			messageController.sendMessage(conversationThread, text, attachment);
        } catch (DonkyException ex) {
            DonkyController.getInstance().notifyErrorListeners(new OnError(ex));
            throw ex;
        } catch (Throwable t) {
            DonkyController.getInstance().notifyErrorListeners(new OnError(t));
        }
	}

	public Intent sendInvite() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		// Builds a plain-text send intent with the configured invitation text. Any error here is
		// thrown to the caller rather than sent to the error listeners.
		intent.putExtra(Intent.EXTRA_TEXT, configurationController.getInvitationMessage());
        intent.setType("text/plain");
		return intent;
	}

    public Intent sendShare(RichMessage richMessage) {
        Intent intent = null;
        try {
		    // Returns null for a null message or one that is not shareable, and also on any error,
		    // so callers must check the result before starting an activity.
		    if (richMessage != null && richMessage.isCanShare()) {
                    String shareMessage = DonkyController.getInstance().getConfigurationController().getClientSettings().getShareMessage();
					intent = new Intent();
					intent.setAction(Intent.ACTION_SEND);
                    // shareTag is a regular expression whose bracketed braces match the literal
                    // text "{UrlToShare}". For example, "See {UrlToShare}" with URL u becomes "See
                    // u", and every occurrence is replaced.
                    intent.putExtra(Intent.EXTRA_TEXT, shareMessage.replaceAll(shareTag, richMessage.getUrlToShare()));
			        intent.setType("text/plain");
			    }
	    } catch (Throwable t) {
	        DonkyController.getInstance().notifyErrorListeners(new OnError(t));
	        intent = null;
		}
		return intent;
	}

	/**
	 * Records the fact that a {@link RichMessage} has been shared.
	 * @param richMessageId The Id of the {@link RichMessage} that's been shared
	 * @param toUserId where the message has been shared to
	 */
    public void sendRichMessageSharedNotification(String richMessageId, String toUserId) throws DonkyException {
        try {
			getRichMessageController().sendRichMessageSharedEvent(richMessageId, toUserId);
	    } catch (DonkyException ex) {
            DonkyController.getInstance().notifyErrorListeners(new OnError(ex));
            throw ex;
        } catch (Throwable t) {
            DonkyController.getInstance().notifyErrorListeners(new OnError(t));
	                }
                }

	/**
	 * <b>PUBLIC API METHOD</b><br>
	 * Updates a user's display name.<br>
	 * <br>
	 * @param displayName The new value for display name.
	 * @throws DonkyException if the display name can't be updated
	 */
    public void setDisplayName(String displayName) throws DonkyException {
        try {
			getConfigurationController().setUserDisplayName(displayName);
	    } catch (DonkyException ex) {
            DonkyController.getInstance().notifyErrorListeners(new OnError(ex));
            throw ex;
        } catch (Throwable t) {
            DonkyController.getInstance().notifyErrorListeners(new OnError(t));
		    }
	}

    public void setDisplayName(String displayName, ServiceController.DonkyServiceListener listener) {
        try {
            getConfigurationController().setUserDisplayName(displayName, listener);
        } catch (DonkyException ex) {
            if (listener != null) {
                listener.error(ex);
            }
            DonkyController.getInstance().notifyErrorListeners(new OnError(ex));
        } catch (Exception e) {
                DonkyException donkyException = new DonkyException(e.getLocalizedMessage());
                donkyException.initCause(e);
            if (listener != null) {
                listener.error(donkyException);
            }
            DonkyController.getInstance().notifyErrorListeners(new OnError(donkyException));
	    }
    }

	/**
	 * <b>PUBLIC API METHOD</b><br>
	 * Uploads a new image asset for the user.<br>
	 * <br>
	 * @param avatar The {@link File} object of the local device file.
	 * @throws FileNotFoundException if the location of the file can't be found
	 * @throws DonkyException if the upload can't be started
	 */
    public void setAvatar(File avatar) throws FileNotFoundException, DonkyException {
        try {
            getAssetController().uploadAvatar(avatar, new AssetController.AssetUploadListener() {

                @Override
                public void success(String assetId) {
                    // A failure to store the asset Id after a successful upload is only logged;
                    // the caller is not told, and the app must set the avatar again. Upload errors
                    // and validation failures are ignored.
                    try {
                        getConfigurationController().setUserAvatarAssetId(assetId, null);
                    } catch (DonkyException e) {
                        // The app will need to set the avatar again
                        log.error("Error setting user's avatar asset Id after a successful asset upload", e);
                    }
                }

                @Override
                public void serviceError(List<ValidationFailure> validationFailures) {
                }

                @Override
                public void error(DonkyException exception) {
                }
            });
        } catch (DonkyException ex) {
            DonkyController.getInstance().notifyErrorListeners(new OnError(ex));
            throw ex;
        } catch (Throwable t) {
            DonkyController.getInstance().notifyErrorListeners(new OnError(t));
            }
            }

	/**
     * Set new notification settings<br>
	 * <br>
     *
     * @param ringtone          the {@link Uri} or null for device default sound.
     * @param ringtoneName      the name of the ringtone.
     * @param vibrateOnNotify   whether the device vibrates on notification.
     * @param flashLedOnNotify  whether the LED flashes on notification.
	 */
    public void setNotificationSettings(Uri ringtone, String ringtoneName, boolean vibrateOnNotify,
                                        boolean flashLedOnNotify) {
        try {
            ConfigurationController configurationController = getConfigurationController();
            // A null ringtone removes any stored one; ringtoneName is used only when a Uri is
            // given.
            if (ringtone != null) {
                configurationController.setNotificationRingtone(ringtone, ringtoneName);
            } else {
                configurationController.removeNotificationRingtone();
            }
            configurationController.setAllowNotificationVibrations(vibrateOnNotify);
            configurationController.setAllowNotificationLed(flashLedOnNotify);
        } catch (Throwable t) {
            DonkyController.getInstance().notifyErrorListeners(new OnError(t));
        }
    }

	/**
	 * Updates the users tags.
	 *
	 * <br><br>
     * @param tagOptions list of {@link TagOption}
     */
    public void setTags(List<TagOption> tagOptions) throws DonkyException {
        try {
			getConfigurationController().setTagsList(tagOptions, null);
	    } catch (DonkyException ex) {
            DonkyController.getInstance().notifyErrorListeners(new OnError(ex));
            throw ex;
        } catch (Throwable t) {
            DonkyController.getInstance().notifyErrorListeners(new OnError(t));
	        }
		}

    /**
     * Removes the user's currently set avatar.
     */
    public void removeAvatar() throws DonkyException {
        try {
            getConfigurationController().removeUserAvatar(null);
        } catch (Throwable t) {
            DonkyController.getInstance().notifyErrorListeners(new OnError(t));
		            }
	    }

	/**
     * Determine if Push Notifications are enabled or not.
     * @return true of false
	 */
    public boolean isPushEnabled() {
        // Stays false when reading the setting failed.
        boolean isPushEnabled = false;
        try {
            isPushEnabled = getConfigurationController().isAllowPushNotifications();
        } catch (Throwable t) {
            DonkyController.getInstance().notifyErrorListeners(new OnError(t));
        }
        return isPushEnabled;
    }

	/**
     * Use this method to turn push notifications on or off.
     *
     * @param enablePushNotifications true will enable push notifications, false will disable them.
	 */
    public void setPushState(boolean enablePushNotifications) throws DonkyException {
        try {
            getConfigurationController().setAllowPushNotifications(enablePushNotifications);
        } catch (Throwable t) {
            DonkyController.getInstance().notifyErrorListeners(new OnError(t));
        }
    }

    /**
     * Client configuration settings
     * @return the {@link ClientSettings}
     */
    public ClientSettings getConfigurationSettings() {
        ClientSettings clientSettings = null;
        try {
            clientSettings = getConfigurationController().getConfigurationSettings();
        } catch (Throwable t) {
            DonkyController.getInstance().notifyErrorListeners(new OnError(t));
        }
        return clientSettings;
    }

    /**
     * Loads an image asset and passes the result to the listener.
     *
     * @param assetId the assetId
     * @param donkyImageLoadingListener the {@link AssetController.DonkyImageLoadingListener}
     * @param width the requested width
     * @param height the requested height
     */
    public void getAssetData(String assetId, AssetController.DonkyImageLoadingListener donkyImageLoadingListener, int width, int height) {
        try {
            getAssetController().loadAsset(assetId, donkyImageLoadingListener, width, height);
        } catch (Throwable t) {
            DonkyController.getInstance().notifyErrorListeners(new OnError(t));
        }
    }

    /**
     * This method downloads a file asset from server
     * @param assetExternalId
     * @param assetInternalId
     * @param messageId
     */
    public void getAssetData(String assetExternalId, String assetInternalId, String messageId) {
        try {
            getAssetController().loadFileAsset(assetExternalId, assetInternalId, messageId);
        } catch (Throwable t) {
            DonkyController.getInstance().notifyErrorListeners(new OnError(t));
        }
    }

    /**
     * The {@link Contact} identified by id.
     * @param id The contact Id to retrieve.
     * @return the {@link Contact}
     */
    public Contact getContact(String id) throws DonkyException {
        Contact contact = null;
	    try {
            contact = getContactController().getContact(id);
	    } catch (Throwable t) {
	        DonkyController.getInstance().notifyErrorListeners(new OnError(t));
	    }
	    return contact;
	}

    /**
     * The {@link Contact}s identified by ids.
     * @param ids The contact Ids to retrieve.
     * @return list of {@link Contact}
     */
    public List<Contact> getContacts(List<String> ids) throws DonkyException {
        List<Contact> contacts = null;
	    try {
            contacts = getContactController().getContacts(ids);
	    } catch (Throwable t) {
	        DonkyController.getInstance().notifyErrorListeners(new OnError(t));
	    }
	    return contacts;
	}

	/**
	 * Delete a {@link Contact}.
	 * @param contact the {@link Contact}
	 */
    public void deleteContact(Contact contact) throws DonkyException {
        try {
			getContactController().deleteContact(contact);
	    } catch (Throwable t) {
	        DonkyController.getInstance().notifyErrorListeners(new OnError(t));
	    }
	}

	/**
	 * Marks a {@link ConversationThread} as read.
	 * @param conversationThread The {@link ConversationThread} to mark as read
	 */
    public void markAsRead(ConversationThread conversationThread) throws DonkyException {
        try {
			getMessageController().markAsRead(conversationThread);
	    } catch (Throwable t) {
	        DonkyController.getInstance().notifyErrorListeners(new OnError(t));
	    }
	}

	/**
	 * Get the participants associated with a {@link ConversationThread}.
     * @param conversationThread the {@link ConversationThread}
     * @return the {@link Participants}
	 */
    public Participants getParticipantsForConversation(ConversationThread conversationThread) throws DonkyException {
        Participants participants = null;
	    try {
			participants = getMessageController().getParticipants(conversationThread);
	    } catch (Throwable t) {
	        DonkyController.getInstance().notifyErrorListeners(new OnError(t));
	    }
	    return participants;
	}

	/**
	 * <b>PUBLIC API METHOD</b><br>
	 * Requests that the registration or login attempt in progress be cancelled.
	 */
	public void cancelLoginOrRegister() {
        try {
			getRegistrationController().cancelLoginOrRegisterRequest();
	    } catch (Throwable t) {
	        DonkyController.getInstance().notifyErrorListeners(new OnError(t));
	    }
	}

	/**
	 * Returns a {@link RichMessage} object by the rich message Id.
     * @param richMessageId the rich message Id
     * @return the {@link RichMessage}
	 *
	 */
    public RichMessage getRichMessage(String richMessageId) {
        RichMessage richMessage = null;
        try {
            richMessage = getRichMessageController().getRichMessage(richMessageId);
        } catch (Throwable t) {
            DonkyController.getInstance().notifyErrorListeners(new OnError(t));
        }
        return richMessage;
    }

	/**
	 * Marks a {@link RichMessage} as read.
	 * @param richMessage The {@link RichMessage} to mark as read
	 */
    public void markRichMessageAsRead(RichMessage richMessage) throws DonkyException {
        try {
			getRichMessageController().markAsRead(richMessage);
        } catch (Throwable t) {
            DonkyController.getInstance().notifyErrorListeners(new OnError(t));
        }
    }

    /**
     * Replies to a forwarded {@link RichMessage}.
	 * @param forwardedRichMessage The {@link RichMessage} to create a conversation thread with
	 * @return the {@link ConversationThread} for the forwarded {@link RichMessage}
	 */
    public ConversationThread forwardRichMessage(RichMessage forwardedRichMessage) throws DonkyException {
        ConversationThread conversationThread = null;
        try {
			conversationThread = getRichMessageController().replyToForward(forwardedRichMessage);
        } catch (Throwable t) {
            DonkyController.getInstance().notifyErrorListeners(new OnError(t));
        }
        return conversationThread;
    }

	/**
	 * <b>PUBLIC API METHOD</b><br>
	 * Registers a given {@link MessageListener} for chat message events of a conversation.
	 * @param messageListener The {@link MessageListener} that should be registered to receive callbacks
	 * @param conversationThreadId the id of the {@link ConversationThread} to listen to
	 */
    public void addChatMessageListener(String conversationThreadId, MessageListener messageListener) {
        try {
			getMessageController().addChatMessageListener(conversationThreadId, messageListener);
        } catch (Throwable t) {
            DonkyController.getInstance().notifyErrorListeners(new OnError(t));
            }
        }

    /**
	 * De-register a previously registered {@link MessageListener} for chat message events.
	 * @param messageListener The {@link MessageListener} that should be de-registered from receiving callbacks
	 * @param conversationThreadId the id of the {@link ConversationThread} it was registered for
	 */
    public void removeChatMessageListener(String conversationThreadId, MessageListener messageListener) {
        try {
            getMessageController().removeChatMessageListener(conversationThreadId, messageListener);
        } catch (Throwable t) {
            DonkyController.getInstance().notifyErrorListeners(new OnError(t));
	}
	}

	/**
	 * Register a {@link RegistrationListener} for callbacks from a registration attempt in progress.
	 * @param registrationListener The {@link RegistrationListener} that should be notified
	 */
    public void addRegistrationListener(RegistrationListener registrationListener) {
        try {
            getRegistrationController().getRegistrationListeners().add(registrationListener);
        } catch (Throwable t) {
            DonkyController.getInstance().notifyErrorListeners(new OnError(t));
        }
	}

	/**
	 * De-register a {@link RegistrationListener} from callbacks from a registration attempt in progress.
	 * @param registrationListener The {@link RegistrationListener} that should be de-registered from receiving callbacks
	 */
    public void removeRegistrationListener(RegistrationListener registrationListener) {
        try {
			getRegistrationController().getRegistrationListeners().remove(registrationListener);
        } catch (Throwable t) {
            DonkyController.getInstance().notifyErrorListeners(new OnError(t));
            }
            }

	/**
	 * Register a {@link LoginListener} for callbacks from a login attempt in progress.
	 * @param loginListener The {@link LoginListener} that should be notified
	 */
    public void addLoginListener(LoginListener loginListener) {
        try {
			getRegistrationController().getLoginListeners().add(loginListener);
	    } catch (Throwable t) {
	        DonkyController.getInstance().notifyErrorListeners(new OnError(t));
		            }
		        }

	/**
	 * De-register a {@link LoginListener} from callbacks from a login attempt in progress.
	 * @param loginListener The {@link LoginListener} that should be de-registered from receiving callbacks
	 */
    public void removeLoginListener(LoginListener loginListener) {
        try {
			getRegistrationController().getLoginListeners().remove(loginListener);
	    } catch (Throwable t) {
	        DonkyController.getInstance().notifyErrorListeners(new OnError(t));
	        }
            }

	/**
	 * Add {@link ContactListener}.
	 * @param contactListener The {@link ContactListener} that should be registered to receive callbacks
	 */
    public void addContactListener(ContactListener contactListener) {
        try {
			getContactController().getContactListeners().add(contactListener);
        } catch (Throwable t) {
            DonkyController.getInstance().notifyErrorListeners(new OnError(t));
		    }
		}

	/**
	 * De-register a previously registered {@link ContactListener}.
	 * @param contactListener The {@link ContactListener} that should be de-registered from receiving callbacks
	 */
    public void removeContactListener(ContactListener contactListener) {
        try {
			getContactController().getContactListeners().remove(contactListener);
        } catch (Throwable t) {
            DonkyController.getInstance().notifyErrorListeners(new OnError(t));
                }
                }

	/**
	 * Add a {@link ConversationThreadListener} for {@link ConversationThread} events.
     *
     * @param conversationThreadListener the listener
	 */
    public void addConversationThreadListener(ConversationThreadListener conversationThreadListener) {
        try {
            getMessageController().getConversationThreadListeners().add(conversationThreadListener);
        } catch (Throwable t) {
            DonkyController.getInstance().notifyErrorListeners(new OnError(t));
        }
    }

	/**
	 * De-register a previously registered {@link ConversationThreadListener} for {@link ConversationThread} events.
	 * @param conversationThreadListener The {@link ConversationThreadListener} that should be de-registered from receiving callbacks
	 */
    public void removeConversationThreadListener(ConversationThreadListener conversationThreadListener) {
        try {
            getMessageController().getConversationThreadListeners().remove(conversationThreadListener);
        } catch (Throwable t) {
            DonkyController.getInstance().notifyErrorListeners(new OnError(t));
        }
    }

    /**
     * Add {@link RichMessageListener}.
     * @param richMessageListener the listener
     */
    public void addRichMessageListener(RichMessageListener richMessageListener) {
        try {
            getRichMessageController().getRichMessageListeners().add(richMessageListener);
        } catch (Throwable t) {
            DonkyController.getInstance().notifyErrorListeners(new OnError(t));
        }
    }

	/**
     * De-register a previously registered {@link RichMessageListener} for {@link RichMessageListener} events.
     * @param richMessageListener The {@link RichMessageListener} that should be de-registered from receiving callbacks
	 */
    public void removeRichMessageListener(RichMessageListener richMessageListener) {
        try {
            getRichMessageController().getRichMessageListeners().remove(richMessageListener);
        } catch (Throwable t) {
            DonkyController.getInstance().notifyErrorListeners(new OnError(t));
		 }
        }

    /**
     * Gets the {@link RegistrationController}
     * @return the {@link RegistrationController}
     */
    public RegistrationController getRegistrationController() {
        RegistrationController registrationController = null;
		try {
			ensureRegistrationControllerIsCreated();
			if (log.isTraceEnabled()) {
				log.trace("Getting RegistrationController");
			}
			// Null is returned only when creation failed; the error has already been reported.
			registrationController = this.registrationController;
	    } catch (Throwable t) {
	        DonkyController.getInstance().notifyErrorListeners(new OnError(t));
	    }
		return registrationController;
	}

	/**
     * Gets the {@link AssetController}
     * @return the {@link AssetController}
	 */
    public AssetController getAssetController() {
        AssetController assetControllerInternal = null;
        try {
        	if (log.isTraceEnabled()) {
        		log.trace("Getting AssetController");
        	}
			assetControllerInternal = DonkyController.getInstance().getAssetControllerSDK();
	    } catch (Throwable t) {
	        DonkyController.getInstance().notifyErrorListeners(new OnError(t));
	    }
		return assetControllerInternal;
	}

	/**
     * Gets the {@link ContactController}
     * @return the {@link ContactController}
	 */
    public ContactController getContactController() {
        ContactControllerInternal contactControllerInternal = null;
        try {
            if (log.isTraceEnabled())
                log.trace("Getting ContactController");
            contactControllerInternal = DonkyController.getInstance().getContactController();
        } catch (Throwable t) {
            DonkyController.getInstance().notifyErrorListeners(new OnError(t));
        }
        return contactControllerInternal;
	}

	/**
     * Gets the {@link RichMessageController}
     * @return the {@link RichMessageController}
	 */
    public RichMessageController getRichMessageController() {
        RichMessageControllerInternal richMessageControllerInternal = null;
        try {
            if (log.isTraceEnabled())
                log.trace("Getting RichMessageController");
            richMessageControllerInternal = DonkyController.getInstance().getRichMessageController();
        } catch (Throwable t) {
            DonkyController.getInstance().notifyErrorListeners(new OnError(t));
        }
        return richMessageControllerInternal;
	}

	/**
     * Gets the {@link ConfigurationController}
     * @return the {@link ConfigurationController}
	 */
    public ConfigurationController getConfigurationController() {
        ConfigurationController configuratinControllerLocal = null;
        try {
            if (log.isTraceEnabled()) {
                log.trace("Getting ConfigurationController");
			}
            configuratinControllerLocal = this.configurationController;
	    } catch (Throwable t) {
	        DonkyController.getInstance().notifyErrorListeners(new OnError(t));
		}
        return configuratinControllerLocal;
	}

	/**
     * Get the {@link MessageController}, or null when app chat is disabled
     * @return the {@link MessageController}
	 */
    public MessageController getMessageController() {
        MessageControllerInternal messageControllerInternal = null;
		try {
        	if (log.isTraceEnabled()) {
        		log.trace("Getting MessageController");
        	}
			// When app chat is disabled this returns null. Callers that use the result then fail
			// with a NullPointerException, which their own catch blocks pass to the error
			// listeners.
			if (!configurationController.isAppChatEnabled()) {
				log.debug("AppChatEnabled is false: returning null MessageController");
			} else {
                messageControllerInternal = DonkyController.getInstance().getMessageController();
			}
	    } catch (Throwable t) {
	        DonkyController.getInstance().notifyErrorListeners(new OnError(t));
		}
		return messageControllerInternal;
	}

	/**
	 * Runs a notification exchange if the SDK state allows it.
	 *
	 * @param showProgress true when started from the UI; UI listeners are notified of start and completion.
	 * @param intent passed to the listeners when the exchange completes
	 */
    public void runNotificationExchange(boolean showProgress, final Intent intent) {
        try {
            // getState() reads the registration controller field directly in its branches, so it
            // must exist before the state is computed.
            ensureRegistrationControllerIsCreated();
            State state = getState();
            // Only Ready, NotLoggedIn and LoggingIn allow an exchange; every other state logs a
            // warning and starts nothing, and no listener is told.
            if (state.canRun()) {
                final boolean fromUI = showProgress;
                // Only UI-started exchanges raise the running flag and cancel pending work;
                // background callers (showProgress false) leave a UI exchange in progress
                // undisturbed.
                if (fromUI) {
                    notificationExchangeFromUIRunning = true;
                    // An exchange started from the UI cancels any pending one, and sets the flag
                    // first, so UI listeners see the start and exactly one completion for this
                    // run.
                    DonkyController.getInstance().getServiceController().cancelNotificationExchange();
                    notifyNotificationExchangeStarted();
                }
                configurationController.setLastNotificationExchangeToNow();
                boolean shouldSync = false;
                // Every outcome (validation failure, error or success) reaches
                // notifyNotificationExchangeComplete, so the running flag is always cleared once
                // the service answers.
                DonkyController.getInstance().getServiceController().notificationExchange(shouldSync, new ServiceController.DonkyServiceListener() {
                    @Override
                    public void serviceError(List<ValidationFailure> validationFailures) {
                        log.error("Validation Failure when running notification exchange");
                        notifyNotificationExchangeComplete(fromUI, false, intent);
                    }
                    @Override
                    public void error(DonkyException e) {
                        e.printStackTrace();
                        notifyNotificationExchangeComplete(fromUI, false, intent);
                    }
                    @Override
                    public void success() {
                        notifyNotificationExchangeComplete(fromUI, true, intent);
                    }
                });
            } else {
                log.warn("Notification Exchange will not be started. SDK state: " + state.toString());
            }
        } catch (Throwable t) {
            t.printStackTrace();
            DonkyController.getInstance().notifyErrorListeners(new OnError(t));
        }
    }

         /**
	     * Runs a notification exchange if the SDK state allows it.
	     *
	     * @param showProgress true when started from the UI; UI listeners are notified of start and completion.
	     */
        public void
                runNotificationExchange(boolean showProgress)
                {
        try {
        ensureRegistrationControllerIsCreated();
        State state = getState();
        // Same rules as the two-argument overload; completion listeners always receive a null
        // intent here.
        if (state.canRun()) {
        final boolean fromUI = showProgress;
        if (fromUI) {
        notificationExchangeFromUIRunning = true;
        DonkyController.getInstance().getServiceController().cancelNotificationExchange();
        notifyNotificationExchangeStarted();
        }
        configurationController.setLastNotificationExchangeToNow();
        boolean shouldSync = false;
        DonkyController.getInstance().getServiceController().notificationExchange(shouldSync, new ServiceController.DonkyServiceListener() {
        @Override
        public void serviceError(List<ValidationFailure> validationFailures) {
        log.error("Validation Failure when running notification exchange");
        notifyNotificationExchangeComplete(fromUI, false, null);
        }
        @Override
        public void error(DonkyException e) {
        e.printStackTrace();
        notifyNotificationExchangeComplete(fromUI, false, null);
        }
        @Override
        public void success() {
        notifyNotificationExchangeComplete(fromUI, true, null);
        }
        });
        } else {
        log.warn("Notification Exchange will not be started. SDK state: " + state.toString());
        }
        } catch (Throwable t) {
        t.printStackTrace();
        DonkyController.getInstance().notifyErrorListeners(new OnError(t));
        }
        }

   /**
	 * Runs a notification exchange when the registration controller exists and the configuration says one is required.
	 *
     * @return true if a NotificationExchange was run
	 */
    public boolean runNotificationExchangeIfRequired() {
        boolean notificationExchangeDone = false;
        // A registration controller is created on first use, so while it is still null no exchange
        // is attempted and false is returned.
        if (registrationController != null) {
			boolean isNotificationExchangeRequired = configurationController.isNotificationExchangeRequired();
            if (isNotificationExchangeRequired) {
                runNotificationExchange(false, null);
                notificationExchangeDone = true;
            }
		}
        return notificationExchangeDone;
	}

    public static enum State {
        NotInitialised, Initialising, NotRegistered, Registering, NotLoggedIn, LoggingIn, Ready, Forbidden;

        /**
         * States in which an exchange may run. NotLoggedIn and LoggingIn are included, so an
         * exchange can start before login completes.
         */
        public boolean canRun() {
            return Ready.equals(this) || NotLoggedIn.equals(this) || LoggingIn.equals(this);
        }
    }

    public void executeTrigger(String name, HashMap<String, String> customPayload) {
        try {
            DonkyController.getInstance().getTriggerController().executeThirdPartyTrigger(name, customPayload);
        } catch (Throwable t) {
            DonkyController.getInstance().notifyErrorListeners(new OnError(t));
        }
    }

    /**
     * Get the listeners that are notified when a notification exchange started from the UI starts and completes
     * @return the notificationExchangeListeners
     */
    public Listeners<NotificationExchangeListener> getNotificationExchangeListeners() {
        return notificationExchangeListeners;
    }

    /**
     * Get the listeners that are notified of notification exchange start and completion regardless of the UI
     * @return the notificationExchangeNonUIListeners
     */
    public Listeners<NotificationExchangeListener> getNotificationExchangeNonUIListeners() {
        return notificationExchangeNonUIListeners;
    }

    public boolean isNotificationExchangeFromUIRunning() {
        return notificationExchangeFromUIRunning;
    }

    public static State getState() {
        // The checks run in order of priority: a registration in progress wins over registration
        // status, a login in progress wins over Forbidden, and Forbidden wins over NotLoggedIn.
        // Reordering changes which state callers see.
        State state;
        if (!DonkyController.isInitialised()) {
            state = State.NotInitialised;
        } else {
            if (DonkyController.isInitialising()) {
                state = State.Initialising;
            } else {
                DonkyController donkyController = DonkyController.getInstance();
                DonkyClient donkyClient = donkyController.getDonkyClient();
                // getRegistrationController() creates the controller lazily, so a null here means
                // it could not be built and is treated as NotInitialised.
                if (donkyClient == null || donkyClient.getRegistrationController() == null) {
                    state = State.NotInitialised;
                } else if (donkyClient.registrationController.isRegistering()) {
                    state = State.Registering;
                } else if (!donkyClient.registrationController.isRegistered()) {
                    state = State.NotRegistered;
                } else if (donkyClient.registrationController.isLoggingIn()) {
                    state = State.LoggingIn;
                } else if (donkyController.getConfigurationController().isForbidden()) {
                    state = State.Forbidden;
                } else if (!donkyClient.registrationController.isLoggedIn()){
                    state = State.NotLoggedIn;
                }else {
                    state = State.Ready;
                }
            }
        }
        return state;
    }

    /**
     * Set up the Donky Client's configuration controller
     * @param application
     * @param donkyController
     */
    protected void init(Application application, DonkyController donkyController) {
        // Runs at most once: later calls keep the existing ConfigurationController.
        if (configurationController == null) {
            if (log.isDebugEnabled())
                log.debug("Initialising DonkyClient");
            ConfigurationControllerInternal configurationControllerInternal = donkyController.getConfigurationController();
            configurationController = new ConfigurationController(configurationControllerInternal);
        }
    }

    /**
     * Called when a notification exchange from the UI is started
     */
    private void notifyNotificationExchangeStarted() {
            try {
                // UI listeners hear of a start only while a UI-started exchange is running; non-UI
                // listeners below hear of every start.
                if (notificationExchangeFromUIRunning) {
                for (NotificationExchangeListener notificationExchangeListener : notificationExchangeListeners) {
                if (notificationExchangeListener != null) {
                try {
                    notificationExchangeListener.notificationExchangeStarted();
                } catch (Throwable throwable) {
                    log.warn("Error notifying listener of notification exchange start", throwable);
                }
                }
                }
                }
                for (NotificationExchangeListener notificationExchangeListener : notificationExchangeNonUIListeners) {
                if (notificationExchangeListener != null) {
                try {
                    notificationExchangeListener.notificationExchangeStarted();
                } catch (Throwable throwable) {
                    log.warn("Error notifying listener of notification exchange start", throwable);
                }
        }
        }
        } catch (Throwable t) {
            DonkyController.getInstance().notifyErrorListeners(new OnError(t));
        }
            }

    private void notifyNotificationExchangeComplete(boolean fromUI, boolean success, Intent intent) {
            try {
                // The flag is cleared before UI listeners run, so a listener that starts another
                // exchange from its callback is not blocked by this one. UI listeners are told
                // only when the exchange was started from the UI.
                if (fromUI && notificationExchangeFromUIRunning) {
            notificationExchangeFromUIRunning = false;
                for (NotificationExchangeListener notificationExchangeListener : notificationExchangeListeners) {
                if (notificationExchangeListener != null) {
                try {
                    // Each listener is called in its own try, so one throwing listener is logged
                    // and the rest are still notified. Null entries are skipped.
                    notificationExchangeListener.notificationExchangeComplete(fromUI, success, intent);
                } catch (Throwable throwable) {
                    log.warn("Error notifying listener of notification exchange complete", throwable);
                }
                }
                }
                }
                // Non-UI listeners are told about every exchange, whether or not it came from the
                // UI.
                synchronized (notificationExchangeNonUIListeners) {
                for (NotificationExchangeListener notificationExchangeListener : notificationExchangeNonUIListeners) {
                if (notificationExchangeListener != null) {
                try {
                    notificationExchangeListener.notificationExchangeComplete(fromUI, success, intent);
                } catch (Throwable throwable) {
                    log.warn("Error notifying listener of notification exchange complete", throwable);
                }
        }
        }
        }
        } catch (Throwable t) {
            DonkyController.getInstance().notifyErrorListeners(new OnError(t));
        }
    }

    /**
     * Lazy initialise of {@link RegistrationController}
     */
    private void ensureRegistrationControllerIsCreated() {
        // Lazily created on first use and then reused. Both dependencies come from the
        // DonkyController singleton, so it must be initialised first.
        if (registrationController == null) {
            if (log.isDebugEnabled())
                log.debug("Creating RegistrationController");
            ConfigurationControllerInternal configurationControllerInternal = DonkyController.getInstance().getConfigurationController();
            ServiceController serviceControllerInternal = DonkyController.getInstance().getServiceController();
            registrationController = new RegistrationController(configurationControllerInternal, serviceControllerInternal);
        }
    }

    // ******************************************************************************************* //
    // ******************************* Activity lifecycle methods ******************************** //
    // ******************************************************************************************* //

    public void donkyActivityOnCreate(Intent intent) {
        try {
            DonkyController.getInstance().donkyActivityOnCreate(intent);
        } catch (Throwable t) {
            DonkyController.getInstance().notifyErrorListeners(new OnError(t));
        }
    }

    public void donkyActivityOnResume() {
        try {
            DonkyController.getInstance().donkyActivityOnResume();
            runNotificationExchangeIfRequired();
        } catch (Throwable t) {
            DonkyController.getInstance().notifyErrorListeners(new OnError(t));
        }
    }

    public void donkyActivityOnPause() {
        try {
            DonkyController.getInstance().donkyActivityOnPause();
        } catch (Throwable t) {
            DonkyController.getInstance().notifyErrorListeners(new OnError(t));
        }
    }

    public void reportPushNotificationClicked(Intent intent) {
        try {
            HashMap<String, String> reportingData = null;
            // Each extra is read in its own try, so a bad reporting map does not prevent reading
            // the context items, and the other way round.
            try {
                reportingData = (HashMap<String, String>) intent.getSerializableExtra(reportingHashMapTag);
            } catch (Exception e) {
                if (log.isDebugEnabled()) {
                    log.debug("Error deserializing Reporting map from intent for interactive push messages reporting.");
                }
            }
            HashMap<String, String> contextItems = null;
            try {
                contextItems = (HashMap<String, String>) intent.getSerializableExtra(contextItemsHashMapTag);
            } catch (Exception e) {
                if (log.isDebugEnabled()) {
                    log.debug("Error deserializing ContextItems map from intent for interactive push messages reporting.");
                }
            }
            if (contextItems == null) {
                if (log.isDebugEnabled()) {
                    log.debug("Warning: no context items in interactive simple push action.");
                }
            }
            // The user action is reported only when the reporting map is present; missing context
            // items are logged and passed on as null.
            if (reportingData != null) {
                DonkyController.getInstance().getServiceController().notifyUserAction(reportingData, contextItems);
            }
        } catch (Throwable t) {
            DonkyController.getInstance().notifyErrorListeners(new OnError(t));
        }
    }

    /**
     * Gets a Cursor for retrieving NewDevices.
     * The user SHOULD close the Cursor when not using it
     * @return the {@link NewDevicesCursorIterator}
     */
    public NewDevicesCursorIterator getNewDeviceRegistrations() throws DonkyException {
        NewDevicesCursorIterator newDeviceCursorIterator = null;
        try {
            newDeviceCursorIterator = DonkyController.getInstance().getNewDeviceRegistrationsController().getNewDeviceRegistartions();
        } catch (Throwable t) {
            DonkyController.getInstance().notifyErrorListeners(new OnError(t));
        }
        return newDeviceCursorIterator;
    }

    /**Gets a {@link NewDevice} by the device Id.
     * @return the {@link NewDevice}
     */
    public NewDevice getNewDeviceRegistartion(String deviceId) throws DonkyException {
        NewDevice newDevice = null;
        try {
            newDevice = DonkyController.getInstance().getNewDeviceRegistrationsController().getNewDeviceRegistartion(deviceId);
        } catch (Throwable t) {
            DonkyController.getInstance().notifyErrorListeners(new OnError(t));
        }
        return newDevice;
    }

    /**
     * Removes all NewDevices.
     */
    public void deleteNewDeviceRegistrations() throws DonkyException {
        try {
            DonkyController.getInstance().getNewDeviceRegistrationsController().deleteNewDeviceRegistrations();
        } catch (Throwable t) {
            DonkyController.getInstance().notifyErrorListeners(new OnError(t));
        }
    }

    /**
     * Removes a {@link NewDevice}.
     */
    public void deleteNewDeviceRegistration(String deviceID) throws DonkyException {
        try {
            DonkyController.getInstance().getNewDeviceRegistrationsController().deleteNewDeviceRegistration(deviceID);
        } catch (Throwable t) {
            DonkyController.getInstance().notifyErrorListeners(new OnError(t));
        }
    }

    public void addSimplePushListener(SimplePushListener simplePushListener) {
        // Not wrapped: a null MessageController (app chat disabled) throws straight to the caller.
        getMessageController().addSimplePushListener(simplePushListener);
    }

    public void removeSimplePushListener(SimplePushListener simplePushListener) {
        getMessageController().removeSimplePushListener(simplePushListener);
    }
}
