/*
 * Handles one notification-exchange response from the server. processServerNotifications goes
 * through the response's server notifications in order and sends each one, by its type string, to
 * a controller through a Processor. Results are gathered in this object's added, updated and
 * deleted lists, and acknowledgements in newClientNotifications. notifyListeners and
 * notifySubscribers then post callbacks to two Android Handlers, which read those lists and the
 * response. saveClientNotifications stores the gathered acks through the DAO, and
 * deleteSentClientNotifications clears sent acks or counts retries for failed ones. setControllers
 * must be called before processing or notifying, because the processors and posted runnables use
 * the controller fields.
 */
package com.client.sdk.android.internal.configuration;

import android.os.Handler;

import com.client.sdk.android.core.common.DonkyException;
import com.client.sdk.android.core.common.OnError;
import com.client.sdk.android.core.message.GroupType;
import com.client.sdk.android.core.message.SimplePushMessage;
import com.client.sdk.android.internal.ContactControllerInternal;
import com.client.sdk.android.internal.DonkyController;
import com.client.sdk.android.internal.RichMessageControllerInternal;
import com.client.sdk.android.internal.database.ClientNotification;
import com.client.sdk.android.internal.database.ClientNotificationDao;
import com.client.sdk.android.internal.database.Contact;
import com.client.sdk.android.internal.database.NewDevice;
import com.client.sdk.android.internal.database.RichMessage;
import com.client.sdk.android.internal.database.message.ChatMessage;
import com.client.sdk.android.internal.database.message.ConversationThread;
import com.client.sdk.android.internal.database.message.GroupMessage;
import com.client.sdk.android.internal.database.message.Message;
import com.client.sdk.android.internal.message.InteractiveSimpleMessage;
import com.client.sdk.android.internal.message.MessageControllerInternal;
import com.client.sdk.android.internal.message.SimpleMessage;
import com.client.sdk.android.internal.service.internal.notification.NotificationResponse;
import com.client.sdk.android.internal.service.internal.notification.NotificationResponse.ServerNotification;

import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each instance is bound to a single NotificationResponse. Its accumulating lists are only ever
 * added to within this class, never cleared, so everything processed through one instance is
 * reported together.
 */
public class NotificationExchangeHandler {

    /**
     * Provides the incoming server notifications for processing and for notifySubscribers, and the
     * failed client notification list that isFailed checks against.
     */
    private NotificationResponse response;
    /**
     * Error reports and listener callbacks are posted here. The error paths check it for null, but
     * notifyListeners posts to it directly, so it must be non-null whenever that method is called.
     */
    private Handler listenerHandler;
    /**
     * Used only by notifySubscribers, which posts to it without a null check.
     */
    private Handler subscribersHandler;
    /**
     * Compared with a stored ack's send tries using >=. With a value of 3, an ack that fails while
     * its tries are already at 3 is deleted instead of being incremented again.
     */
    private int maxClientNotificationRetries;
    /**
     * Supplies the subscriber-registration lookup used for unknown types, the client notification
     * controller used in notifyListeners, and subscriber dispatch.
     */
    protected ConfigurationControllerInternal configurationController;
    private final Logger log = LoggerFactory.getLogger(NotificationExchangeHandler.class);

    /**
     * Acks produced while processing server notifications; saveClientNotifications later writes
     * them to the database.
     */
    private List<ClientNotification> newClientNotifications = new LinkedList<ClientNotification>();
    /**
     * These lists are passed into the controller upsert and update methods, which fill them.
     * notifyListeners reads them afterwards, and each group is reported only when at least one of
     * its lists is non-empty.
     */
    private List<RichMessage> addedRichMessages = new LinkedList<RichMessage>();
    private List<RichMessage> updatedRichMessages = new LinkedList<RichMessage>();
    private List<Contact> addedContacts = new LinkedList<Contact>();
    private List<Contact> updatedContacts = new LinkedList<Contact>();
    private List<Contact> deletedContacts = new LinkedList<Contact>();
    private List<ConversationThread> addedConversationThreads = new LinkedList<ConversationThread>();
    private List<ConversationThread> updatedConversationThreads = new LinkedList<ConversationThread>();
    private List<ConversationThread> deletedConversationThreads = new LinkedList<ConversationThread>();
    /**
     * Shared by chat, group, sync, group-event and state-change notifications, so a single batch
     * can mix message kinds in these two lists.
     */
    private List<Message<?>> addedMessages = new LinkedList<Message<?>>();
    private List<Message<?>> updatedMessages = new LinkedList<Message<?>>();
    /**
     * The simple-message upsert call fills these three lists; notifyListeners sends the first two
     * to the client notification controller and the third to the message controller.
     */
    private List<SimpleMessage> simpleMessages = new LinkedList<SimpleMessage>();
    private List<InteractiveSimpleMessage> interactiveSimpleMessages = new LinkedList<InteractiveSimpleMessage>();
    private List<SimplePushMessage> simpleMessagesPublic = new LinkedList<SimplePushMessage>();
    private List<NewDevice> newDevicesRegistered = new LinkedList<NewDevice>();

    /**
     * Remain null until setControllers runs; the anonymous processors read them at the moment each
     * notification is processed.
     */
    private RichMessageControllerInternal richMessageController;
    private ContactControllerInternal contactController;
    private MessageControllerInternal messageController;

    /**
     * Each constant is compared with sn.getType() using equals on the constant, so a null type
     * matches none of them and drops to the subscriber check and generic ack branch.
     */
    private static final String NOTIFICATION_TYPE_REMOVE_CONTACT = "REMOVECONTACT";
    private static final String NOTIFICATION_TYPE_ADD_CONTACT = "ADDCONTACT";
    private static final String NOTIFICATION_TYPE_MESSAGE = "MSG";
    private static final String NOTIFICATION_TYPE_CONTACT_REMOVE = "REMOVECONTACT";
    private static final String NOTIFICATION_TYPE_CONTACT_ADD = "ASSOCIATECONTACT";
    private static final String NOTIFICATION_TYPE_SIMPLE_MESSAGE = "SIMPLEPUSHMSG";
    private static final String NOTIFICATION_TYPE_INVALID_RECIPIENT = "INVALIDRECIPIENT";
    private static final String NOTIFICATION_TYPE_MSG_SENT = "MSGSENT";
    private static final String NOTIFICATION_TYPE_MSG_DELIVERED = "MSGDELIVERED";
    private static final String NOTIFICATION_TYPE_MSG_READ = "MSGREAD";
    private static final String NOTIFICATION_TYPE_RICH_MESSAGE = "RICHMSG";
    private static final String NOTIFICATION_TYPE_NEWDEVICE = "NEWDEVICE";
    private static final String NOTIFICATION_TYPE_ADD_TO_GROUP = "ADDTOGROUP";
    private static final String NOTIFICATION_TYPE_REMOVE_FROM_GROUP = "REMOVEFROMGROUP";
    private static final String NOTIFICATION_TYPE_GROUP_MSG = "GROUPMSG";
    private static final String NOTIFICATION_TYPE_GROUP_MSG_SENT = "GROUPMSGSENT";
    private static final String NOTIFICATION_TYPE_SYNCGROUPMSGSENT = "SYNCGROUPMSGSENT";
    private static final String NOTIFICATION_TYPE_SYNCMSGSENT = "SYNCMSGSENT";
    private static final String NOTIFICATION_TYPE_SYNCMSGREAD = "SYNCMSGREAD";
    private static final String NOTIFICATION_TYPE_MSG_REJECTED = "MSGREJECTED";
    private static final String NOTIFICATION_TYPE_TRANSMIT_DEBUG_LOG = "TRANSMITDEBUGLOG";

    /**
     * Only stores its arguments; the controllers are supplied later through setControllers.
     */
    protected NotificationExchangeHandler(NotificationResponse response, Handler listenerHandler, Handler subscriberHandler, int maxClientNotificationRetries) {
        this.response = response;
        this.listenerHandler = listenerHandler;
        this.subscribersHandler = subscriberHandler;
        this.maxClientNotificationRetries = maxClientNotificationRetries;
    }

    /**
     * Must be called before processServerNotifications and notifyListeners, which dereference all
     * four fields without null checks.
     */
    public void setControllers(RichMessageControllerInternal richMessageController, ContactControllerInternal contactController,
            MessageControllerInternal messageController, ConfigurationControllerInternal configurationController) {
        this.richMessageController = richMessageController;
        this.contactController = contactController;
        this.messageController = messageController;
        this.configurationController = configurationController;
    }

    /**
     * Does nothing when the response has no notification list. Otherwise each notification is
     * handled one at a time on the calling thread, and every branch either queues an ack or leaves
     * the notification to subscribers.
     */
    protected void processServerNotifications() {
        // process notifications
        if (response.getServerNotifications() != null) {
            // Throttling: from the eleventh notification onward, each one sleeps for delay
            // milliseconds before it is processed. With 12 notifications, the 11th and 12th each
            // wait 5000 ms, so the calling thread is blocked 10 seconds longer.
            int count = 0;
            int delay = 0;
            for (ServerNotification sn : response.getServerNotifications()) {
                count++;
                if ( count > 10 ) {
                    delay = 5000;
                }
                // A Processor with a typed result is used where the ack needs the stored entity.
                // An AckProcessor is used where a plain ack built from the server notification is
                // enough.
                String type = sn.getType();
                if (NOTIFICATION_TYPE_RICH_MESSAGE.equals(type)) {
                    // The ack carries the upserted rich message. If the upsert returns null or
                    // throws, processServerNotification falls back to a plain ackFor(sn).
                    processServerNotification(delay, sn, new Processor<RichMessage>() {
                        @Override
                        public RichMessage process(ServerNotification sn) throws DonkyException {
                            return richMessageController.upsertFromNotificationExchange(sn, addedRichMessages, updatedRichMessages);
                        }

                        @Override
                        public ClientNotification createAck(ServerNotification sn, RichMessage result) {
                            return ClientNotification.forMessageReceived(sn, result);
                        }
                    });
                } else if (NOTIFICATION_TYPE_CONTACT_ADD.equals(type)) {
                    // Association notifications upsert the contact and fill addedContacts or
                    // updatedContacts for the listener callback.
                    processServerNotification(delay, sn, new AckProcessor() {
                        @Override
                        public void doProcess(ServerNotification sn) throws DonkyException {
                            contactController.upsertFromNotificationExchange(sn, addedContacts, updatedContacts);
                        }

                    });
                } else if (NOTIFICATION_TYPE_CONTACT_REMOVE.equals(type)) {
                    processServerNotification(delay, sn, new AckProcessor() {
                        @Override
                        public void doProcess(ServerNotification sn) throws DonkyException {
                            contactController.deleteFromNotificationExchange(sn, deletedContacts);
                        }

                    });
                } else if (NOTIFICATION_TYPE_MESSAGE.equals(type)) {
                    // The chat upsert can add conversation threads, messages and contacts in a
                    // single call. createAck checks for null, although processServerNotification
                    // only calls it with a non-null result.
                    processServerNotification(delay, sn, new Processor<ChatMessage>() {
                        @Override
                        public ChatMessage process(ServerNotification sn) throws DonkyException {
                            return messageController.upsertChatMessageFromNotificationExchange(sn, addedConversationThreads, updatedConversationThreads, addedMessages,
                                    updatedMessages, addedContacts, updatedContacts);
                        }

                        @Override
                        public ClientNotification createAck(ServerNotification sn, ChatMessage result) {
                            return (result != null) ? ClientNotification.forMessageReceived(sn, result) : null;
                        }
                    });
                } else if (NOTIFICATION_TYPE_SIMPLE_MESSAGE.equals(type)) {
                    // A received-ack is built from the stored simple message. A null result leads
                    // to a plain ack in processServerNotification.
                    processServerNotification(delay, sn, new Processor<SimpleMessage>() {
                        @Override
                        public SimpleMessage process(ServerNotification sn) throws DonkyException {
                            return messageController.upsertSimpleMessageFromNotificationExchange(sn, simpleMessages, interactiveSimpleMessages, simpleMessagesPublic);
                        }

                        @Override
                        public ClientNotification createAck(ServerNotification sn, SimpleMessage result) {
                            return (result != null) ? ClientNotification.forSimpleMessageReceived(sn, result) : null;
                        }
                    });
                } else if (NOTIFICATION_TYPE_INVALID_RECIPIENT.equals(type)) {
                    // Invalid-recipient notifications remove contacts through their own controller
                    // method, but feed the same deletedContacts list as contact removals.
                    processServerNotification(delay, sn, new AckProcessor() {
                        @Override
                        public void doProcess(ServerNotification sn) throws DonkyException {
                            contactController.deleteFromInvalidRecipientNotificationExchange(sn, deletedContacts);
                        }

                    });
                } else if (NOTIFICATION_TYPE_MSG_SENT.equals(type)) {
                    // Marks the sent message as sent; group-sent notifications further down use
                    // this same controller call.
                    processServerNotification(delay, sn, new AckProcessor() {
                        @Override
                        public void doProcess(ServerNotification sn) throws DonkyException {
                            messageController.updateMessageSentFromNotificationExchange(sn, updatedMessages);
                        }

                    });

                } else if (NOTIFICATION_TYPE_MSG_DELIVERED.equals(type)) {
                    // Delivered, read and rejected notifications share one controller method and
                    // differ only in the State value passed to it.
                    processServerNotification(delay, sn, new AckProcessor() {
                        @Override
                        public void doProcess(ServerNotification sn) throws DonkyException {
                            messageController.updateMessageStateFromNotificationExchange(sn, updatedMessages, com.client.sdk.android.core.message.Message.State.Delivered);
                        }

                    });

                } else if (NOTIFICATION_TYPE_MSG_READ.equals(type)) {
                    processServerNotification(delay, sn, new AckProcessor() {
                        @Override
                        public void doProcess(ServerNotification sn) throws DonkyException {
                            messageController.updateMessageStateFromNotificationExchange(sn, updatedMessages, com.client.sdk.android.core.message.Message.State.Read);
                        }
                    });
                } else if (NOTIFICATION_TYPE_ADD_TO_GROUP.equals(type)) {
                    // Add and remove group events share one upsert method and differ only in the
                    // GroupType. Either can fill deletedConversationThreads.
                    processServerNotification(delay, sn, new AckProcessor() {
                        @Override
                        public void doProcess(ServerNotification sn) throws DonkyException {
                            messageController.upsertGroupEventFromNotificationExchange(sn, GroupType.EventUserAdded, addedMessages, updatedMessages, deletedConversationThreads);
                        }
                    });
                } else if (NOTIFICATION_TYPE_REMOVE_FROM_GROUP.equals(type)) {
                    processServerNotification(delay, sn, new AckProcessor() {
                        @Override
                        public void doProcess(ServerNotification sn) throws DonkyException {
                            messageController.upsertGroupEventFromNotificationExchange(sn, GroupType.EventUserRemoved, addedMessages, updatedMessages, deletedConversationThreads);
                        }
                    });
                } else if (NOTIFICATION_TYPE_GROUP_MSG.equals(type)) {
                    // The ack is built from the upserted group message whenever the result is
                    // non-null.
                    processServerNotification(delay, sn, new Processor<GroupMessage>() {
                        @Override
                        public GroupMessage process(ServerNotification sn) throws DonkyException {
                            return messageController.upsertGroupMessageFromNotificationExchange(sn, addedConversationThreads, updatedConversationThreads, addedMessages,
                                    updatedMessages, addedContacts, updatedContacts);
                        }

                        @Override
                        public ClientNotification createAck(ServerNotification sn, GroupMessage result) {
                            return ClientNotification.forMessageReceived(sn, result);
                        }
                    });
                } else if (NOTIFICATION_TYPE_GROUP_MSG_SENT.equals(type)) {
                    processServerNotification(delay, sn, new AckProcessor() {
                        @Override
                        public void doProcess(ServerNotification sn) throws DonkyException {
                            messageController.updateMessageSentFromNotificationExchange(sn, updatedMessages);
                        }

                    });
                } else if (NOTIFICATION_TYPE_MSG_REJECTED.equals(type)) {
                    processServerNotification(delay, sn, new AckProcessor() {
                        @Override
                        public void doProcess(ServerNotification sn) throws DonkyException {
                            messageController.updateMessageStateFromNotificationExchange(sn, updatedMessages, com.client.sdk.android.core.message.Message.State.Rejected);
                        }
                    });
                } else if (NOTIFICATION_TYPE_REMOVE_CONTACT.equals(type)) {
                    processServerNotification(delay, sn, new AckProcessor() {
                        @Override
                        public void doProcess(ServerNotification sn) throws DonkyException {
                            contactController.deleteFromNotificationExchange(sn, deletedContacts);
                        }
                    });
                } else if (NOTIFICATION_TYPE_ADD_CONTACT.equals(type)) {
                    processServerNotification(delay, sn, new AckProcessor() {
                        @Override
                        public void doProcess(ServerNotification sn) throws DonkyException {
                            contactController.upsertFromNotificationExchange(sn, addedContacts, updatedContacts);
                        }
                    });
                } else if (NOTIFICATION_TYPE_SYNCMSGSENT.equals(type)) {
                    // Sync notifications use AckProcessor, so their ack is always a plain
                    // ackFor(sn), whatever the upsert returns.
                    processServerNotification(delay, sn, new AckProcessor() {
                        @Override
                        public void doProcess(ServerNotification sn) throws DonkyException {
                            messageController.upsertSyncChatMessageFromNotificationExchange(sn, addedConversationThreads, updatedConversationThreads, addedMessages,
                                    updatedMessages, addedContacts, updatedContacts);
                        }
                    });
                } else if (NOTIFICATION_TYPE_SYNCGROUPMSGSENT.equals(type)) {
                    processServerNotification(delay, sn, new AckProcessor() {
                        @Override
                        public void doProcess(ServerNotification sn) throws DonkyException {
                            messageController.upsertSyncGroupMessageFromNotificationExchange(sn, addedConversationThreads, updatedConversationThreads, addedMessages,
                                    updatedMessages, addedContacts, updatedContacts);
                        }
                    });
                } else if (NOTIFICATION_TYPE_SYNCMSGREAD.equals(type)) {
                    // sn.getData() is logged here, outside the per-notification error
                    // handling.
                    log.info("NOTIFICATION_TYPE: " + type + sn.getData());
                    // Besides updating message state, sync-read also updates conversation threads,
                    // which are reported later with the other thread changes.
                    processServerNotification(delay, sn, new AckProcessor() {
                        @Override
                        public void doProcess(ServerNotification sn) throws DonkyException {
                            messageController.updateSyncMessageStateFromNotificationExchange(sn, updatedMessages, updatedConversationThreads, com.client.sdk.android.core.message.Message.State.Read);
                        }
                    });
                } else if (NOTIFICATION_TYPE_TRANSMIT_DEBUG_LOG.equals(type)){
                    // Starts an upload through the logging controller. The notification's payload
                    // is not used.
                    processServerNotification(delay, sn, new AckProcessor() {
                        @Override
                        public void doProcess(ServerNotification sn) throws DonkyException {
                            DonkyController.getInstance().getLoggingController().upload();
                        }
                    });
                } else if (NOTIFICATION_TYPE_NEWDEVICE.equals(type)) {
                    // New device details are gathered into newDevicesRegistered, and
                    // notifyListeners passes them to the client notification controller.
                    processServerNotification(delay, sn, new AckProcessor() {
                        @Override
                        public void doProcess(ServerNotification sn) throws DonkyException {
                            DonkyController.getInstance().getNewDeviceRegistrationsController().newDeviceDetailsFromNotificationExchange(sn, newDevicesRegistered);
                        }
                    });
                } else if (configurationController.isSubscriberRegisteredForServerNotification(type)) {
                    // handled by the subscribers in notifySubscribers
                } else {
                    // ACK any other notifications that are impossible to be sent to client (subscribers never registered)
                    if (log.isDebugEnabled()) log.debug("Ack unknown server notification (" + sn.getType() + ") with ID: " + sn.getNotificationId());
                    // The ack is queued directly here without processServerNotification, so
                    // unknown types are never delayed by the throttle.
                    newClientNotifications.add(ClientNotification.ackFor(sn));
                }
            }
        }
    }

    /**
     * Posts one runnable that reads the shared lists when it runs on the listener handler's
     * thread, not when it is posted. An exception in any callback skips the callbacks after it in
     * the same run and is sent to the error listeners.
     */
    protected void notifyListeners() {
        listenerHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Rich message callbacks fire only when something was added or updated; there
                    // is no deleted list for rich messages.
                    if (addedRichMessages.size() > 0 || updatedRichMessages.size() > 0) {
                        richMessageController.notifyRichMessagesUpdated(addedRichMessages, updatedRichMessages);
                    }

                    // Contacts report added, updated and deleted changes together, including
                    // removals from invalid-recipient notifications.
                    if (addedContacts.size() > 0 || updatedContacts.size() > 0 || deletedContacts.size() > 0) {
                        contactController.notifyContactsUpdated(addedContacts, updatedContacts, deletedContacts);
                    }

                    // Thread changes come from chat, group, sync and group-event notifications.
                    if (addedConversationThreads.size() > 0 || updatedConversationThreads.size() > 0 || deletedConversationThreads.size() > 0) {
                        messageController.notifyConversationThreadsUpdatedFromDB(addedConversationThreads, updatedConversationThreads, deletedConversationThreads);
                    }

                    if (addedMessages.size() > 0 || updatedMessages.size() > 0) {
                        messageController.notifyMessagesUpdatedFromDB(addedMessages, updatedMessages);
                    }

                    // Internal simple messages go to the client notification controller, while
                    // simplePushMessagesPublic goes to the message controller's public callback.
                    if (simpleMessages.size() > 0) {
                        configurationController.getClientNotificationController().simpleMessageNotification(simpleMessages);
                    }

                    if (interactiveSimpleMessages.size() > 0) {
                        configurationController.getClientNotificationController().interactiveSimpleMessageNotification(interactiveSimpleMessages);
                    }
                    
                    if (simpleMessagesPublic.size() > 0) {
                        messageController.notifySimplePushMessagesReceived(simpleMessagesPublic);
                    }
                   
                    if (newDevicesRegistered.size() > 0) {
                        configurationController.getClientNotificationController().newDeviceNotification(newDevicesRegistered);
                    }
                    
                } catch (Exception e) {
                    // Logged on the handler thread, then passed to the error listeners on that
                    // same thread.
                    log.warn("Error notify listeners for client notifications", e);
                    DonkyController.getInstance().notifyErrorListeners(new OnError(e));
                }
            }
        });
    }

    /**
     * Returns true whenever there was at least one ack to save, even if every one already existed
     * or failed to insert. Example: with 3 acks, one already stored and one raising SQLException,
     * one row is created and the result is still true.
     */
    protected boolean saveClientNotifications(ClientNotificationDao clientNotificationDao) {
        boolean reRunNotificationExchange = false;
// save client notifications
        if (newClientNotifications != null) {
            StringBuilder buf;
            int size = newClientNotifications.size();
            try {
                if (size > 0) {
                    buf = new StringBuilder();
                    for (ClientNotification cn : newClientNotifications) {
                        try {
                            // Duplicates are detected by the pair of notification ID and type, so
                            // an ack stored by an earlier exchange is not inserted twice.
                            ClientNotification existingCn = clientNotificationDao.queryForExisting(cn.getNotificationId(), cn.getType());
                            if (existingCn == null) {
                                clientNotificationDao.create(cn);
                                if (log.isDebugEnabled()) {
                                    // The ID list is built only when debug logging is on, so with
                                    // debug off buf stays empty.
                                    if (buf.length() > 0) {
                                        buf.append(", ");
                                    }
                                    buf.append(cn.getNotificationId());
                                }
                            }
                        } catch (SQLException e) {
                            // A database error on one ack is logged and the loop moves on to the
                            // next, so one bad row does not block the rest.
                            log.error("Error creating new client notification for " + cn.getType() + " with ID: " + cn.getNotificationId(), e);
                        }
                    }
                    // Set after the loop regardless of per-item results; callers use it to decide
                    // whether to run another exchange.
                    reRunNotificationExchange = true;
                    if (log.isDebugEnabled()) log.debug("Saved Ack client notifications for IDs: " + buf.toString());
                }
            } catch (final Throwable e) {
                log.warn("Error saving client notifications", e);
                if (listenerHandler != null) {
                    listenerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            DonkyController.getInstance().notifyErrorListeners(new OnError(e));
                        }
                    });
                }
            }
        }
        return reRunNotificationExchange;
    }

    /**
     * For each ack that was sent, looks up the stored copy. If the response did not list it as
     * failed, the ack is deleted. If it failed, its send tries are counted until the retry limit.
     * An exception on one entry is reported and the loop continues.
     */
    protected void deleteSentClientNotifications (ClientNotificationDao clientNotificationDao, List<ClientNotification> clientNotificationsSent) {
// delete the client notifications that were sent
        if (clientNotificationsSent != null) {
            for (ClientNotification cn : clientNotificationsSent) {
                try {
                    ClientNotification existingClientNotification = null;
                    // Acks that have a server notification ID are looked up by ID and type; others
                    // are looked up by their internal database ID and type.
                    if (cn.getNotificationId() != null) {
                        existingClientNotification = clientNotificationDao.queryForExisting(cn.getNotificationId(), cn.getType());
                    } else {
                        existingClientNotification = clientNotificationDao.queryForExistingWithInternalId(cn.getId(), cn.getType());
                        if (log.isDebugEnabled() && existingClientNotification != null) {
                            // Although it logs at info level, this runs only when debug logging is
                            // enabled and a stored copy was found.
                            log.info("deleteSentClientNotifications without NotificationId of type " + cn.getType());
                        }
                    }

                    // A missing stored copy makes isFailed return false, so the passed ack is
                    // deleted.
                    boolean failed = isFailed(existingClientNotification, response);
                    if (!failed) {
                        if (log.isDebugEnabled())
                            log.debug("Deleting sent and non-failed client notification with ID: " + cn.getNotificationId());
                        // Deletes the object passed in, not the looked-up copy, so the DAO matches
                        // on that object's own identity.
                        clientNotificationDao.delete(cn);
                    } else {
                        // A failed ack is acted on only if its stored copy exists and has a
                        // notification ID; otherwise it is left untouched.
                        if (existingClientNotification != null && existingClientNotification.getNotificationId() != null) {
                            // Example with a limit of 3: tries at 2 are incremented to 3 and
                            // saved, and the next failure with tries at 3 deletes the row.
                            if (existingClientNotification.getSendTries() >= maxClientNotificationRetries) {
                                if (log.isDebugEnabled())
                                    log.debug("Deleting failed client notification with ID: " + existingClientNotification.getNotificationId() + " after " + existingClientNotification.getSendTries()
                                            + " retries.");
                                clientNotificationDao.delete(existingClientNotification);
                            } else {
                                if (log.isDebugEnabled())
                                    log.debug("Client notification with ID: " + existingClientNotification.getNotificationId() + " failed after " + existingClientNotification.getSendTries()
                                            + " retries.");
                                existingClientNotification.incrementSendTries();
                                clientNotificationDao.update(existingClientNotification);
                            }
                        }
                    }
                } catch (final Exception e) {
                    log.warn("Error deleting a sent client notification", e);
                    if (listenerHandler != null) {
                        listenerHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                DonkyController.getInstance().notifyErrorListeners(new OnError(e));
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * An ack counts as failed only when the response's failed list has an entry with an equal
     * notification ID and an equal type. A null ack, null ID or null failed list gives false.
     * Errors are sent to the error listeners directly on the calling thread, not posted.
     */
    private boolean isFailed(ClientNotification clientNotification, NotificationResponse response) {
        boolean failed = false;

        // check for failed notification exchange
        try {
            if (clientNotification != null && clientNotification.getNotificationId() != null && response.getFailedClientNotifications() != null) {
                for (ClientNotification failedClientNotification : response.getFailedClientNotifications()) {
                    if (failedClientNotification != null && failedClientNotification.getNotificationId() != null && failedClientNotification.getNotificationId().equals(clientNotification.getNotificationId())
                            && failedClientNotification.getType() != null && failedClientNotification.getType().equals(clientNotification.getType())) {
                        failed = true;
                        break;
                    }
                }
            }

        } catch (Exception e) {
            log.warn("Error checking server notification failure.", e);
            DonkyController.getInstance().notifyErrorListeners(new OnError(e));
        }

        return failed;
    }

    /**
     * process produces the stored entity for a server notification, and createAck turns a non-null
     * result into the ack that gets queued.
     */
    private interface Processor <T> {
        T process(ServerNotification sn) throws DonkyException;

        ClientNotification createAck(ServerNotification sn, T result);
    }

    /**
     * process always returns null, so processServerNotification always takes the plain ackFor path
     * for these and never calls this createAck. Exceptions from doProcess are logged and swallowed
     * here, so they never reach the error-listener post in processServerNotification, and the
     * notification is still acked.
     */
    private abstract class AckProcessor implements Processor<Void> {
        @Override
        public Void process(ServerNotification sn) throws DonkyException {
            try {
                doProcess(sn);
            } catch (Exception e) {
                log.warn("Error processing notification.", e);
            }

            return null;
        }

        @Override
        public ClientNotification createAck(ServerNotification sn, Void result) {
            ClientNotification clientNotification = null;
            try {
                // If building the ack throws, null is returned and the error is posted to the
                // listener handler when one exists.
                clientNotification = ClientNotification.ackFor(sn);
            } catch (final Exception e) {
                log.warn("Error processing ACK for server notification.", e);
                if (listenerHandler != null) {
                    listenerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            DonkyController.getInstance().notifyErrorListeners(new OnError(e));
                        }
                    });
                }
            }

            return clientNotification;
        }

        /**
         * Implementations do the controller work and fill the shared lists; they return nothing,
         * because the ack does not depend on the outcome.
         */
        protected abstract void doProcess(ServerNotification sn) throws DonkyException;
    }

    /**
     * Sleeps for the given delay, runs the processor, and always tries to queue an ack in the
     * finally block, so a notification that fails processing is still acknowledged and not
     * redelivered. A null ack is not queued.
     */
    private <T> void processServerNotification(int delay, ServerNotification sn, Processor<T> processor) {
        try {
            if (log.isDebugEnabled())
                log.debug("Processing " + sn.getType() + " server notification with ID: " + sn.getNotificationId());

           if ( delay > 0 ) {
               try {
                   // An interrupt only ends the sleep early, and processing continues at once.
                   Thread.sleep(delay);
               } catch (InterruptedException e) {
                   // do nothing
               }
           }
            T processorResult = null;
            try {
                // Throwable is caught, so errors as well as exceptions from controller code are
                // reported to listeners instead of propagating out of the loop.
                processorResult = processor.process(sn);
            } catch (final Throwable e) {
                if (listenerHandler != null) {
                    listenerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            DonkyController.getInstance().notifyErrorListeners(new OnError(e));
                        }
                    });
                }
                // Type, ID, creation time and payload are logged only when all four are non-null;
                // otherwise a short message without the exception is logged.
                if (sn.getType() != null && sn.getNotificationId() != null && sn.getCreatedOn() != null && sn.getData() != null) {
                    log.warn("Error processing " + sn.getType() + " server notification with ID: " + sn.getNotificationId() + " created on: " + sn.getCreatedOn() + " with content: " + sn.getData(), e);
                } else {
                    log.warn("Error processing server notification with basic data missing.");
                }
            } finally {
                ClientNotification clientNotification = null;
                // A non-null result gets the processor's own ack, for example a received-ack for a
                // message. A null result, including one left by a failed process call, gets a
                // plain ackFor(sn).
                if (processorResult != null) {
                    clientNotification = processor.createAck(sn, processorResult);
                } else {
                    clientNotification = ClientNotification.ackFor(sn);
                }

                if (clientNotification != null) newClientNotifications.add(clientNotification);
            }
        } catch (final Exception e) {
            log.warn("Error procesing server notification", e);
            if (listenerHandler != null) {
                listenerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        DonkyController.getInstance().notifyErrorListeners(new OnError(e));
                    }
                });
            }
        }
    }

    /**
     * Passes the whole server notification list to the configuration controller, not only the
     * types that processServerNotifications left to subscribers. Nothing is posted when the
     * response or its list is null or empty.
     */
    public void notifySubscribers() {
        subscribersHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (response != null && response.getServerNotifications() != null && !response.getServerNotifications().isEmpty()) {
                        // Runs on the subscribers handler's thread; any Throwable is logged and
                        // sent to the error listeners on that thread.
                        configurationController.notifySubscribersAboutServerNotification(response.getServerNotifications());
                    }
                } catch (final Throwable e) {
                    log.warn("Error notifing subscribers.", e);
                    DonkyController.getInstance().notifyErrorListeners(new OnError(e));
                }
            }
        });
    }

}
